/*
 * getAppData takes path, upload and type and returns JSON, and onCrash receives that JSON with a
 * result code and content.
 */
package com.qualafen.crashreporter.generic;

import org.json.JSONObject;

/**
 * What the app tells the crash reporter: whether to upload, extra data for a report, and what
 * to do once a crash is handled.
 */
public interface ICrashCallback {
    boolean disableUploadCrash();

    JSONObject getAppData(String path, boolean upload, int type);

    void onCrash(JSONObject appData, int result, String content);
}
