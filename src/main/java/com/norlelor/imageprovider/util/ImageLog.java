/*
 * Keeps three public switches that setEnabled sets together. Only debug consults one of them,
 * while print, log and error always write to Logcat.
 */
package com.norlelor.imageprovider.util;

import android.util.Log;

/**
 * The image provider's log; setEnableDebugLog turns all of it on or off.
 */
public class ImageLog {
    public static boolean enabled = false;
    public static boolean DEBUG = false;
    public static boolean debugEnabled = false;

    /**
     * Called by ImageTaskManager.setEnableDebugLog.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
        DEBUG = enable;
        debugEnabled = enable;
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
