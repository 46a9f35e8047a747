/*
 * Wires the plug-in's engine views, video player, and account and report SDKs to the host's
 * lifecycle calls. attach must come first, because it registers this object with Cocos2dxHelper
 * and the host Activity with ActivityAdapter. onCreate turns the map from LibraryUtils.loadSoFiles
 * into JSON and gives it to both the video surface and the player. It then places the video
 * surface and the GL view in mRelativeLayout. Resume, pause and destroy are forwarded to each part
 * in turn, and player messages are re-posted to the GL thread before they enter native code.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.galdelin.account.AccountSdkWapper;
import com.norlelor.report.ReportSdk;

import org.cocos2dx.javascript.ActivityAdapter;
import org.cocos2dx.javascript.utils.LibraryUtils;
import org.cocos2dx.video.GalaVideoPlayer;
import org.cocos2dx.video.GalaVideoSdk;
import org.json.JSONObject;

/**
 * The plug-in activity that the host launcher creates, attaches to its Activity and FrameLayout,
 * and drives through its lifecycle.
 */
public class Cocos2dxActivity extends ICocos2dxActivity {
    private static final String TAG = Cocos2dxActivity.class.getSimpleName();

    private Cocos2dxGalaSurfaceView mGLSurfaceView = null;
    private Cocos2dxVideoViewSurface mVideoViewSurface = null;
    private GalaVideoPlayer mGalaVideoPlayer = null;

    @Override
    protected void attach(Activity activity, FrameLayout frameLayout, Object childInterface) {
        super.attach(activity, frameLayout, childInterface);
        Cocos2dxHelper.init(this);
        ActivityAdapter.init(activity);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Activity activity = getActivity();
        ActivityAdapter.countLaunch();

        // The JSON is built once and shared by the static field on Cocos2dxVideoViewSurface and by
        // the player, so both see the same module list.
        String moduleJson = new JSONObject(LibraryUtils.loadSoFiles()).toString();
        Log.d(TAG, "modules: " + moduleJson);
        Cocos2dxVideoViewSurface.moduleJsonPathStr = moduleJson;

        ReportSdk.init(activity);
        AccountSdkWapper.init();
        AccountSdkWapper.onCreate();

        mGalaVideoPlayer = new GalaVideoPlayer(activity, mRelativeLayout, 0);
        mGalaVideoPlayer.setModuleJosnPath(moduleJson);
        mGalaVideoPlayer.setGalaVideoListener(new GalaVideoPlayer.GalaVideoListener() {
            @Override
            public void notifyCocosMsg(final int playerId, final int msgId, final String jsonInfo) {
                // Queuing the native callback through runOnGLThread keeps it on the GL thread.
                // Messages that arrive before setGLSurfaceView below are only logged and dropped.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GalaVideoSdk.nativeSurfaceViewExecuteVideoCallback(playerId, msgId, jsonInfo);
                    }
                });
            }
        });
        mVideoViewSurface = new Cocos2dxVideoViewSurface(activity);
        // The video surface goes in at index 1, and the GL view is appended after it, so the GL
        // view comes later in child order.
        mVideoViewSurface.addViewTo(mRelativeLayout, 1);
        mGLSurfaceView = new Cocos2dxGalaSurfaceView(activity);
        // The view must be set here before anything relies on runOnGLThread.
        Cocos2dxHelper.setGLSurfaceView(mGLSurfaceView);
        mRelativeLayout.addView(mGLSurfaceView);

        onCallEnterPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AccountSdkWapper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AccountSdkWapper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This assumes onCreate has run; the three view fields stay null until then.
        mGLSurfaceView.onResume();
        mVideoViewSurface.onResume();
        mGalaVideoPlayer.onActResume();
        AccountSdkWapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
        mVideoViewSurface.onPause();
        mGalaVideoPlayer.onActPause();
        AccountSdkWapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AccountSdkWapper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoViewSurface.onDestroy();
        mGalaVideoPlayer.onActDestroy();
        AccountSdkWapper.onDestroy();
        if (Cocos2dxHelper.isActivityRestart()) {
            // The flag is cleared before onCallRestartHome, so a later destroy does not ask again.
            Cocos2dxHelper.setActivityIsRestart(false);
            onCallRestartHome();
        }
    }
}
