/*
 * Writes info messages to logcat under the fixed tag "fingerprint".
 */
package tv.ixrerix.ptqy.security.fingerprint;

import android.util.Log;

public class LogMgr {
    private static final String TAG = "fingerprint";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
