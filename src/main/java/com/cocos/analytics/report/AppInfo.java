/*
 * Holds process-wide app metadata in static fields, so every caller shares the same values. The
 * id, channel and sign key are set by callers and read back unchanged. The version name and code
 * are read from the package manager on first request and then cached.
 */
package com.cocos.analytics.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {

    private static String versionName = "";
    /**
     * -1 marks the code as not yet loaded, and it stays -1 if the lookup fails, so the next call
     * retries.
     */
    private static int versionCode = -1;
    private static String appId = "";
    private static String channel = "";
    private static String signKey = "";


    public static String getAppId() {
        return appId;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void setAppId(String appId) {
        AppInfo.appId = appId;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getVersionName(Context context) {
        // An empty string means not yet loaded; if the package has no version name it stays empty
        // and every call queries the package manager again.
        if (versionName.equals("")) {
            try {
                PackageManager pkgmgr = context.getPackageManager();
                PackageInfo pkginfo = pkgmgr.getPackageInfo(context.getPackageName(), 0);
                if (pkginfo != null && pkginfo.versionName != null) {
                    versionName = pkginfo.versionName;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return versionName;
    }

    public static void setChannel(String channel) {
        AppInfo.channel = channel;
    }

    public static int getVersionCode(Context context) {
        // A null context returns -1 without touching the cache, the same value a failed lookup
        // gives.
        if (null != context) {
            if (versionCode == -1) {
                try {
                    PackageManager pkgmgr = context.getPackageManager();
                    PackageInfo pkginfo = pkgmgr.getPackageInfo(context.getPackageName(), 0);
                    versionCode = pkginfo.versionCode;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            return versionCode;

        }
        Logger.warn("context is null");
        return -1;
    }

    public static String getSignKey() {
        return signKey;
    }

    public static void setSignKey(String signKey) {
        AppInfo.signKey = signKey;
    }
}
