/*
 * Keeps a crash error count in the multi-process "crash_reporter" preferences, tied to the
 * caller's formatted current date. When the formatted date differs from the stored one, both
 * reading and saving reset the count to 0, so callers should read with getErrorTimes and save with
 * saveErrorTimes using the same DateFormat.
 */
package com.qualafen.crashreporter.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.util.Date;

public final class CrashHandlerHelper {
    private CrashHandlerHelper() {
    }

    public static int getErrorTimes(Context context, DateFormat dateFormat) {
        SharedPreferences prefs = context.getSharedPreferences("crash_reporter", Context.MODE_MULTI_PROCESS);
        // The DateFormat sets how often the count resets: for example, a yyyy-MM-dd pattern starts
        // a fresh count each day.
        String crashDate = dateFormat.format(new Date());
        if (!crashDate.equals(prefs.getString("KeyXcrashDate", ""))) {
            // 是新的一天了
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("KeyXcrashDate", crashDate);
            editor.putInt("KeyXcrashErrorTimes", 0);
            // commit writes synchronously, so the reset is stored before 0 is returned.
            editor.commit();
            return 0;
        } else {
            return prefs.getInt("KeyXcrashErrorTimes", 0);
        }
    }

    public static void saveErrorTimes(Context context, DateFormat dateFormat, int errorTimes) {
        SharedPreferences prefs = context.getSharedPreferences("crash_reporter", Context.MODE_MULTI_PROCESS);
        String todayDate = dateFormat.format(new Date());
        String prefsDate = prefs.getString("KeyXcrashDate", "");
        SharedPreferences.Editor editor = prefs.edit();

        // If the date changed since it was last stored, the passed errorTimes is discarded and the
        // count restarts at 0.
        if (!todayDate.equals(prefsDate)) {
            editor.putString("KeyXcrashDate", todayDate);
            editor.putInt("KeyXcrashErrorTimes", 0);
        } else {
            editor.putInt("KeyXcrashErrorTimes", errorTimes);
        }
        editor.commit();
    }
}
