/*
 * Loads a native library from a full file path with System.load. Returns false when the file
 * doesn't exist or loading throws an Exception, and true otherwise.
 */
package com.norlelor.uniplayer;

import android.util.Log;

import java.io.File;

public class LibraryLoaderJNI {
    static String TAG = "LibraryLoaderJNI";

    private static boolean fileExists(String fileName) {
        return new File(fileName).exists();
    }

    public static boolean load(String fileFullPath) {
        if (!fileExists(fileFullPath)) {
            Log.d(TAG, "load: return false, file not exist, fileName=" + fileFullPath);
            return false;
        }
        boolean ret = true;
        try {
            System.load(fileFullPath);
        } catch (Exception e) {
            Log.d(TAG, "load: return false, exception occured, fileName=" + fileFullPath);
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
}
