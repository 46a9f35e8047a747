/*
 * Builds one-line log records of timestamp, level, process and thread ids, package name, tag and
 * message, plus a stack trace when a Throwable is given. The package name is looked up through a
 * Context once and then cached in a static field.
 */
package com.norlelor.report.sdk.helper.ilog;

import android.content.Context;
import android.util.Log;

public class GalaLogUtils {
    private static String unknownPackageName = "unkonow package name";
    private static String packageName = unknownPackageName;
    private static String lastTime = "";

    /**
     * Once a lookup succeeds, the cached name is returned. A null context gives a fixed fallback
     * name that is not cached, and a lookup that throws leaves and returns the placeholder.
     */
    private static String resolvePackageName(Context context) {
        if (unknownPackageName.equals(packageName) || packageName == null) {
            try {
                if (context == null) {
                    Log.v("LogRecord/GalaLogUtils", "context is null");
                    return "com.norlelor.video";
                }
                packageName = context.getPackageName();
            } catch (Exception e) {
                Log.v("LogRecord/GalaLogUtils", "context.getPackageName() Exception");
                e.printStackTrace();
            }
        } else if (packageName == null) {
            Log.v("GalaLogUtils", "packagename is null");
        }
        return packageName;
    }

    public static String convertToGalaLogStructure(Context context, String level, String tag, String msg, Throwable exception) {
        StringBuffer sbuf = new StringBuffer();
        lastTime = TimeCalculate.getCurrentTime(System.currentTimeMillis());
        // Layout is time, level, pid, tid, package and tag, each separated by one space, then two
        // spaces and ": " before the message. Any stack trace follows the message directly, with
        // no separator.
        sbuf.append(lastTime).append(" ").append(level).append(" ").append(android.os.Process.myPid()).append(" ").append(android.os.Process.myTid()).append(" ").append(resolvePackageName(context)).append(" ").append(tag).append("  : ").append(msg);
        if (exception != null) {
            sbuf.append(Log.getStackTraceString(exception));
        }
        return sbuf.toString();
    }

    /**
     * V, D, I, W, E and A give 2 to 7, the same numbers as the android.util.Log priorities; any
     * other letter gives 2.
     */
    public static int getVersion(String level) {
        if (!level.equals("V")) {
            if (!level.equals("D")) {
                if (!level.equals("I")) {
                    if (!level.equals("W")) {
                        if (!level.equals("E")) {
                            if (!level.equals("A")) {
                                return 2;
                            }
                            return 7;
                        }
                        return 6;
                    }
                    return 5;
                }
                return 4;
            }
            return 3;
        }
        return 2;
    }
}
