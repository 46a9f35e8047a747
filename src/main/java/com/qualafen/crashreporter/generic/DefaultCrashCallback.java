/*
 * Implements ICrashCallback with fixed defaults: crash upload is never disabled, no app data is
 * returned for any path, upload flag or type, and each crash is only written to the debug log.
 */
package com.qualafen.crashreporter.generic;

import com.qualafen.crashreporter.utils.DebugLog;

import org.json.JSONObject;

public class DefaultCrashCallback implements ICrashCallback {
    private static final String TAG = "Xcrash.callback";

    @Override
    public boolean disableUploadCrash() {
        return false;
    }

    @Override
    public JSONObject getAppData(String path, boolean upload, int type) {
        return null;
    }

    @Override
    public void onCrash(JSONObject appData, int result, String content) {
        // Logs the result code and report content under the callback tag; the appData argument is
        // not used.
        DebugLog.log(TAG, "crash happened:", result, content);
    }
}
