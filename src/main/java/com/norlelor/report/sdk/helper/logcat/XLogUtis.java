/*
 * Wraps the static XLog calls so that init, release and both writes are serialized on one shared
 * lock object.
 */
package com.norlelor.report.sdk.helper.logcat;

import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.video.log.XLog;

public class XLogUtis {
    private static Object lock = new Object();

    public static boolean init(String path, int maxkb, boolean bool) {
        synchronized (lock) {
            return XLog.init(path, maxkb, bool);
        }
    }

    public static void release() {
        synchronized (lock) {
            XLog.release();
        }
    }

    public static void write(String logText) {
        synchronized (lock) {
            // Writes are skipped while JsonParseUtils.isUploadOnlyBuffer() is true, and that check
            // runs inside the lock.
            if (!JsonParseUtils.isUploadOnlyBuffer()) {
                XLog.write(logText);
            }
        }
    }

    public static void write(byte[] logbuf, int maxkb) {
        synchronized (lock) {
            if (!JsonParseUtils.isUploadOnlyBuffer()) {
                XLog.write(logbuf, maxkb);
            }
        }
    }
}
