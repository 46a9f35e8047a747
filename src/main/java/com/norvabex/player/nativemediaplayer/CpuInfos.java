/*
 * Reports facts about the device, most of them read through native methods and exposed as public
 * static getters. Most getters hand the native result straight back; GetRamSize and GetCpuFreq
 * rescale it, and GetCpuFamily reads Build.CPU_ABI instead.
 */
package com.norvabex.player.nativemediaplayer;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class CpuInfos {

    private static native int native_GetCpuFeatures();

    private static native boolean native_GetCpuFeaturesNeon();

    private static native boolean native_GetCpuFeaturesVfp();

    private static native int native_GetCpuCount();

    private static native int native_GetRamSize();

    private static native String native_GetCpuHardware();

    private static native float native_GetCpuFreq();

    private static native boolean native_SupportH265();

    private static native boolean native_IsAML();

    private static native String native_GetMctoPlayerVersion();

    //    library
    public static int GetCpuFeatures() {
        return native_GetCpuFeatures();
    }

    public static boolean ifSupprotNeon() {
        return native_GetCpuFeaturesNeon();
    }

    public static boolean ifSupprotVfp() {
        return native_GetCpuFeaturesVfp();
    }

    public static boolean SupportH265() {
        return native_SupportH265();
    }

    public static boolean IsAML() {
        return native_IsAML();
    }

    public static String GetMctoPlayerVersion() {
        return native_GetMctoPlayerVersion();
    }


    public static String GetPlatform() {
        return native_GetCpuHardware();
    }


    //common
    public static int GetCpuCount() {
        return native_GetCpuCount();
    }


    public static int GetRamSize() {
        // Integer division by 1000 drops the remainder: 2048500 becomes 2048.
        return native_GetRamSize() / 1000;
    }


    public static String GetCpuFamily() {
        return Build.CPU_ABI;
    }


    public static float GetCpuFreq() {
        // Falls back to 1 when the native call reports 0; otherwise it divides by 1000000, so
        // 1500000000 gives 1.5. The native method is called twice, once to test and once to scale.
        float freq = 1;
        if (native_GetCpuFreq() != 0) {
            freq = native_GetCpuFreq() / 1000000.0f;
        }
        return freq;
    }


    // SystemProperties is a hidden API, so it is reached through reflection
    @SuppressWarnings("unused")
    private static String getprop(String property, String defValue) {
        // defValue is returned only when the reflective call throws; otherwise the result of
        // SystemProperties.get, with "unknown" as its default, is returned.
        String value = defValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getMethod("get", String.class, String.class);
            // The Class object is passed as the receiver, which reflection ignores for a static
            // method.
            value = (String) getter.invoke(clazz, property, "unknown");
        } catch (Exception e) {
            Log.d("CLog", "get property error, " + e.getMessage());
        }
        Log.d("CLog", "get property, " + property + " = " + value);
        return value;
    }
}
