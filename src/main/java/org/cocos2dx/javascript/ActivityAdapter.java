/*
 * Holds the host Activity set by init and answers everything from it: string, boolean and int
 * extras from its launch intent, a launch counter in its shared preferences, and this package's
 * version name and code. The extras getters fall back to defaults before init. The counter and
 * version methods dereference the Activity and so need init first.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * What the host hands the plug-in: the host Activity as context, the values in its intent's
 * extras, the launch count kept in the "app" preferences and the package's versions.
 */
public class ActivityAdapter {
    private static final String TAG = "cocos ActivityAdapter";

    /**
     * Static, so a later init replaces it for every caller.
     */
    private static Activity sActivity = null;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Context getContext() {
        return sActivity;
    }

    /**
     * Counts this start in the launch count that getAppOnStartTimes answers.
     */
    public static void countLaunch() {
        SharedPreferences prefs = sActivity.getSharedPreferences(JavascriptsUtils.prefName, Context.MODE_PRIVATE);
        // Reads the count, 0 when absent, and stores it plus one with apply, which writes to disk
        // in the background.
        prefs.edit().putInt(JavascriptsUtils.launchTimesKey, prefs.getInt(JavascriptsUtils.launchTimesKey, 0) + 1).apply();
    }

    private static Bundle extras() {
        // No Activity, or an intent without extras, gives an empty Bundle, so every getter below
        // returns its default: "", false or 0.
        Bundle b = sActivity == null ? null : sActivity.getIntent().getExtras();
        return b == null ? new Bundle() : b;
    }

    public static String getFingerPrint() {
        return extras().getString("fingerprint", "");
    }

    public static String getApkUUID() {
        return extras().getString("uuid", "");
    }

    public static String getEnvInfo() {
        return extras().getString("envinfo", "");
    }

    public static String getApkStartupParams() {
        return extras().getString("pingbackdata", "");
    }

    public static boolean getApkIsAlone() {
        return extras().getBoolean("isalone", false);
    }

    public static String getOpenAPKJsonStr() {
        return extras().getString("openapkjson", "");
    }

    public static String getPingbackExtend() {
        return extras().getString("pingbackextend", "");
    }

    public static int getAppSmsType() {
        return extras().getInt("smstype", 0);
    }

    public static int getAppSmsDay() {
        return extras().getInt("smsday", 0);
    }

    public static int getAppOnStartTimes() {
        return sActivity.getSharedPreferences(JavascriptsUtils.prefName, Context.MODE_PRIVATE)
                .getInt(JavascriptsUtils.launchTimesKey, 0);
    }

    /**
     * The package's versionCode, as text.
     */
    public static String getApkVersion() {
        PackageInfo info = packageInfo();
        // versionCode as decimal text; an unresolved package gives "".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * The package's versionName.
     */
    public static String getPluginVersion() {
        PackageInfo info = packageInfo();
        // A missing versionName also becomes "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        try {
            // Looks up this app's own package with no extra flags, so only the basic fields are
            // filled.
            return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "packageInfo: " + e);
            return null;
        }
    }
}
