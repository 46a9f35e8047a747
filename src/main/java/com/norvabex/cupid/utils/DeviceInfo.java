/*
 * Static helpers read device identifiers (advertising id, Android id, IMEI and Wi-Fi MAC address)
 * through Android system services. On an exception they return an empty string instead of
 * throwing, and most failures are logged under the [CUPID] tag.
 */
package com.norvabex.cupid.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceInfo {
    public static String getAAID(Context context) {
        try {
            // Returns the string form of the object from getAdvertisingIdInfo; any exception it
            // throws is logged and turned into an empty string.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).toString();
        } catch (Exception e) {
            Log.e("[CUPID]", "get AAID error. ", e);
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e("[CUPID]", "get android id error", e);
        }
        return androidId;
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            // A missing telephony service or a refused device-id read throws inside the try, so
            // imei keeps its initial empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            Log.e("[CUPID]", "get imei error", e);
        }
        return imei;
    }

    public static String getMacAddress(Context context) {
        boolean isHasWifiInfoClass = true;
        // Checks through the system class loader that WifiInfo can be loaded. A
        // ClassNotFoundException returns an empty string, without logging, before any Wi-Fi
        // service is touched.
        ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        try {
            Class wifiInfoClass = classLoader.loadClass("android.net.wifi.WifiInfo");

            if (wifiInfoClass == null) {
                Log.e("[CUPID]", "cat not get wifi info class.");
                isHasWifiInfoClass = false;
            }
        } catch (ClassNotFoundException e) {
            isHasWifiInfoClass = false;
        }

        if (!isHasWifiInfoClass) {
            return "";
        }

        String macAddress = "";
        try {
            // A null Wi-Fi manager or a null connection info both yield an empty string rather
            // than a null result.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                macAddress = "";
            else {
                WifiInfo info = wifiManager.getConnectionInfo();
                macAddress = info == null ? "" : info.getMacAddress();
            }
        } catch (Exception e) {
            Log.e("[CUPID]", "get mac address error", e);
        }
        return macAddress;
    }
}
