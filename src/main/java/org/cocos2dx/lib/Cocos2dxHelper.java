/*
 * Holds static references to the plug-in activity and its GL view, so code without an instance can
 * reach the host Activity, its assets and the GL thread. Cocos2dxActivity sets both, init in
 * attach and setGLSurfaceView in onCreate, and nothing here clears them. Before attach,
 * getActivity returns null and getAssetManager throws a NullPointerException.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * Static access to the attached plug-in activity, its host Activity and the GL view, as the
 * engine glue and the script helpers reach them.
 */
public class Cocos2dxHelper {
    private static final String TAG = Cocos2dxHelper.class.getSimpleName();

    private static Cocos2dxActivity sCocos2dxActivity = null;
    private static GLSurfaceView sGLSurfaceView = null;
    /**
     * Set by script through JavascriptsUtils.restart; Cocos2dxActivity.onDestroy asks the host to
     * restart its home when it is set.
     */
    private static boolean sActivityIsRestart = false;

    public static void init(Cocos2dxActivity activity) {
        sCocos2dxActivity = activity;
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        sGLSurfaceView = view;
    }

    public static Activity getActivity() {
        return sCocos2dxActivity == null ? null : sCocos2dxActivity.getActivity();
    }

    public static Cocos2dxActivity getCocos2dxActivity() {
        return sCocos2dxActivity;
    }

    public static AssetManager getAssetManager() {
        return getActivity().getAssets();
    }

    /**
     * Runs the task on the GL thread, after the events queued before it.
     */
    public static void runOnGLThread(Runnable runnable) {
        // Before onCreate sets the view, tasks are logged and dropped, not kept to run later.
        if (sGLSurfaceView != null) {
            sGLSurfaceView.queueEvent(runnable);
        } else {
            Log.e(TAG, "runOnGLThread: no GL view");
        }
    }

    public static void setActivityIsRestart(boolean restart) {
        Log.d(TAG, "setActivityIsRestart: " + restart);
        sActivityIsRestart = restart;
    }

    /**
     * The method is package-private, so only code in org.cocos2dx.lib reads the flag.
     */
    static boolean isActivityRestart() {
        return sActivityIsRestart;
    }
}
