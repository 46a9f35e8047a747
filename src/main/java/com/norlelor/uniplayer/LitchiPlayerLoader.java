/*
 * Loads the native player libraries from a directory, choosing helper library variants by the
 * device's SDK level before loading liblitchiplayer.so. Below SDK 10 nothing is loaded. Each file
 * is loaded with System.load only if it exists; a missing file is logged and skipped.
 */
package com.norlelor.uniplayer;

import android.os.Build;
import android.util.Log;

import java.io.File;

public class LitchiPlayerLoader {
    private static String TAG = "LitchiPlayerLoader";

    private static boolean checkExist(String fileName) {
        boolean exists = new File(fileName).exists();
        Log.d(TAG, "checkExist: return " + exists + ", fileName=" + fileName);
        return exists;
    }

    private static void loadLibrary(String fileName) {
        if (checkExist(fileName)) {
            System.load(fileName);
        }
    }

    public static void initialize(String path) {
        // libanw variant by level: 10–12 loads .10, 13 loads .13, 14–17 loads .14, 18–20 loads
        // .15, 21–23 loads .21, and above 23 loads none.
        if (Build.VERSION.SDK_INT >= 10) {
            if (Build.VERSION.SDK_INT > 12) {
                if (Build.VERSION.SDK_INT > 13) {
                    if (Build.VERSION.SDK_INT > 17) {
                        if (Build.VERSION.SDK_INT > 20) {
                            if (Build.VERSION.SDK_INT <= 23) {
                                loadLibrary(path + "/libanw.21.so");
                            }
                        } else {
                            loadLibrary(path + "/libanw.15.so");
                        }
                    } else {
                        loadLibrary(path + "/libanw.14.so");
                    }
                } else {
                    loadLibrary(path + "/libanw.13.so");
                }
            } else {
                loadLibrary(path + "/libanw.10.so");
            }
            // libiomx variant by level: 10 loads .10, 11–13 loads .13, 14–17 loads .14, 18 loads
            // .18, 19 loads .19, and above 19 loads none. For example, SDK 19 loads libanw.15.so,
            // then libiomx.19.so, then liblitchiplayer.so.
            if (Build.VERSION.SDK_INT > 10) {
                if (Build.VERSION.SDK_INT > 13) {
                    if (Build.VERSION.SDK_INT > 17) {
                        if (Build.VERSION.SDK_INT > 18) {
                            if (Build.VERSION.SDK_INT <= 19) {
                                loadLibrary(path + "/libiomx.19.so");
                            }
                        } else {
                            loadLibrary(path + "/libiomx.18.so");
                        }
                    } else {
                        loadLibrary(path + "/libiomx.14.so");
                    }
                } else {
                    loadLibrary(path + "/libiomx.13.so");
                }
            } else {
                loadLibrary(path + "/libiomx.10.so");
            }
            loadLibrary(path + "/liblitchiplayer.so");
        }
    }
}
