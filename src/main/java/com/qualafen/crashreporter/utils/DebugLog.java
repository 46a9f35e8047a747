/*
 * Joins any number of values into one debug line.
 */
package com.qualafen.crashreporter.utils;

import android.util.Log;

public class DebugLog {
    /**
     * Logs the messages joined by spaces.
     */
    public static void log(String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            // A space goes only between items, and a null item prints as "null".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(msg);
        }
        Log.d(tag, sb.toString());
    }
}
