/*
 * Formats log lines in a logcat-like text layout and passes them to a native writer. Every level
 * method goes through writeLog, which adds a timestamp, the process id, the calling thread's id, a
 * one-letter level, the tag and the message, ending in a newline. Native methods set up, write,
 * flush and release the log.
 */
package com.norlelor.video.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XLog {
    /**
     * Read once when the class loads, while the thread id is read on each call.
     */
    private static int processId = android.os.Process.myPid();

    private static void writeLog(String level, String tag, String msg) {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared across logging threads.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
        // The numeric columns are the process id and the thread id.
        String logText = String.format(Locale.getDefault(), "%s %d %d %s %s: %s\n",
                format.format(new Date()), processId, android.os.Process.myTid(),
                level, tag, msg);
        // The finished line looks like "<MM-dd HH:mm:ss.SSS> 1234 1240 D Player: started" with a
        // trailing newline.
        XLog.write(logText);
    }

    public static void v(String tag, String msg) {
        XLog.writeLog("V", tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        XLog.writeLog("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        XLog.writeLog("D", tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        XLog.writeLog("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        XLog.writeLog("I", tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        XLog.writeLog("I", tag, msg);
    }

    @Deprecated
    public static void w(String tag, String msg) {
        XLog.writeLog("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        XLog.writeLog("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        XLog.writeLog("E", tag, msg);
    }

    public static native boolean logExists();

    public static native boolean init(String dir, int keepDays, boolean enableLogcat);

    public static native void write(String string);

    public static native void write(byte[] bytes, int len);

    public static native void sync();

    public static native void release();

    public static native int getpid();
}
