/*
 * Loads native libraries in the order listed in a JSON asset, preferring copies under the app's
 * files directory over libraries bundled with the app. loadSoNameList reads the "filesOrder" array
 * from soList.json through the Cocos2dx asset manager. loadSoFiles then passes each name to
 * loadSingleSoFile and records which custom path, if any, was used. ActivityAdapter.getContext()
 * must return a context, because the custom directory is derived from it.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import org.cocos2dx.javascript.ActivityAdapter;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryUtils {
    private static final String TAG = "cocos LibraryUtils";

    /**
     * Reads the text contents of an asset file, or "" on failure
     */
    private static String getContentByAsset(String strAssetsFilePath, Context context) {
        BufferedReader bufReader = null;
        StringBuilder content = new StringBuilder("");
        try {
            // Any failure, such as a missing asset, is printed and leaves the content empty.
            // loadSoNameList treats that empty result as an empty list.
            AssetManager assetManager = Cocos2dxHelper.getAssetManager();
            InputStream is = assetManager.open(strAssetsFilePath);
            bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = bufReader.readLine()) != null) {
                content.append(line);
                // readLine strips line endings, so "\n" is re-added. CRLF files therefore come
                // back with LF endings, and non-empty content always ends in a newline.
                content.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }


    private static String getWritableLibPath(Context context) {
        // The path ends with "/", so a file name can be appended directly.
        return context.getFilesDir() + "/custom_remote_so/so/";
    }

    /**
     * Loads the so file from the custom dir if present, otherwise as a system library.
     * Returns the custom path used, or "" for a system library.
     */
    public static String loadSingleSoFile(String soFileName) {
        String writableSoPath = getWritableLibPath(ActivityAdapter.getContext()) + soFileName;
        // For "libfoo.so" this checks the files directory plus "/custom_remote_so/so/libfoo.so".
        // If that file exists it is loaded by absolute path.
        if (new File(writableSoPath).exists()) {
            Log.d(TAG, "Load_so_lib: soName >> " + soFileName + " " + writableSoPath);
            System.load(writableSoPath);
        } else {
            writableSoPath = "";
            // Keeps the text between the first "lib" and ".so", so "libfoo.so" becomes "foo", the
            // form System.loadLibrary expects. A name without ".so" throws
            // StringIndexOutOfBoundsException.
            String soName = soFileName.substring(soFileName.indexOf("lib") + 3, soFileName.indexOf(".so"));
            Log.d(TAG, "Load_so_lib: " + soName);
            System.loadLibrary(soName);
        }
        return writableSoPath;
    }

    /**
     * Load the listed so files, preferring the custom dir
     */
    public static HashMap<String, String> loadSoFiles() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String path : loadSoNameList()) {
            String soPath = loadSingleSoFile(path);

            // The entry for libmctocurl.so is stored under the key libcurl.so. Callers look it up
            // by that name, while the loaded file is still libmctocurl.so's.
            if (path.equals("libmctocurl.so")) {
                path = "libcurl.so";
            }

            // The value is the custom path, or "" when the library was loaded as a system library.
            // Repeated names overwrite earlier entries.
            map.put(path, soPath);
        }
        return map;
    }

    public static Vector<String> loadSoNameList() {
        // The Vector keeps the array order, and loadSoFiles loads in that order.
        Vector<String> result = new Vector<String>();
        String strContent = getContentByAsset("res/raw-assets/resources/config/soList.json", ActivityAdapter.getContext());
        if (strContent.equals("")) {
            return result;
        }
        try {
            JSONObject jsonMap = new JSONObject(strContent);
            if (jsonMap != null && jsonMap.has("filesOrder")) {
                JSONArray soNameList = jsonMap.getJSONArray("filesOrder");
                for (int i = 0; i < soNameList.length(); i++) {
                    result.add(soNameList.getString(i));
                }
            } else {
                Log.e(TAG, "Can not find 'filesOrder' in soList file!!!");
            }
        } catch (JSONException e) {
            // Malformed JSON is printed, and the names collected before the error are still
            // returned.
            e.printStackTrace();
        }
        return result;
    }
}
