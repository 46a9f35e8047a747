/*
 * Returns the device's model, Android release string, hardware name, product name and SDK level
 * straight from the android.os.Build fields.
 */
package com.norlelor.uniplayer;

import android.os.Build;

public class AndroidOsBuildInfo {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static int getAndoidSdkVersionInt() {
        return Build.VERSION.SDK_INT;
    }
}
