/*
 * Connects one GalaVideoSurface to the static GalaVideoSdk. It registers itself as the SDK's
 * listener and the surface's listener, and adds the surface to the given parent at the given
 * index. SDK callbacks resize or clear the surface, or pass messages on to the cocos listener.
 * Surface callbacks hand the holder and rectangle to the SDK. On activity pause the video is put
 * to sleep and the surface hidden; a later surfaceCreated wakes it.
 */
package org.cocos2dx.video;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

public class GalaVideoPlayer implements GalaVideoSurfaceListener, GalaVideoSdk.GalaSdkListener {

	public interface GalaVideoListener {

		public void notifyCocosMsg(int player_id, int msg_id, String json_info);

	}

	/**
	 * Set by onActPause and consumed by surfaceCreated, so a wakeup is sent only after a pause.
	 */
	private boolean mIsSleep = false;
	private GalaVideoSurface mGalaVideoSurface = null;
	private GalaVideoListener mGalaVideoListener = null;

	public GalaVideoPlayer(Activity act, FrameLayout parent, int index) {
		GalaVideoSdk.setActivity(act);
		// The SDK holds one static listener, so a second player created later replaces this one.
		GalaVideoSdk.setGalaSdkListener(this);
		mGalaVideoSurface = new GalaVideoSurface(act);
		mGalaVideoSurface.setOnSurfaceListener(this);
		parent.addView(mGalaVideoSurface, index);
	}

	@Override
	public void notifyClearSurface() {
		Log.v("cocos", "ooo>>> notifyClearSurface ");
		mGalaVideoSurface.clearSuface();
	}

	@Override
	public void notifyCocosMsg(int index, int msgId, String jsonInfo) {
		// Messages are dropped until setGalaVideoListener supplies a listener.
		if (mGalaVideoListener != null) {
			mGalaVideoListener.notifyCocosMsg(index, msgId, jsonInfo);
		}
	}

	@Override
	public void notifyDisplaySize(int index, int left, int top, int width, int height, boolean fullscreen) {
		mGalaVideoSurface.setLayoutSize(left, top, width, height, fullscreen);
	}

	@Override
	public void notifyUpdateSurfaceSize() {
		mGalaVideoSurface.forceOnNotifySurfaceSizeChanged();
	}

	@Override
	public void notifyVideoSize(int index, int width, int height) {
		mGalaVideoSurface.setFixSize(width, height);
	}

	public void onActDestroy() {
		// Destroy must be posted while the activity is still set, because staticJniPost drops work
		// when the activity is null.
		GalaVideoSdk.staticVideoDestroy();
		GalaVideoSdk.setGalaSdkListener(null);
		GalaVideoSdk.setActivity(null);
		mGalaVideoSurface.setVisibility(View.GONE);
	}

	public void onActPause() {
		mIsSleep = true;
		GalaVideoSdk.staticVideoSleep();
		mGalaVideoSurface.setVisibility(View.GONE);
	}

	public void onActResume() {
		Log.v("cocos", "ttt>>> onActResume    ");
		// Only shows the surface again; the wakeup waits for surfaceCreated, once a holder exists.
		mGalaVideoSurface.setVisibility(View.VISIBLE);
	}

	public void setGalaVideoListener(GalaVideoListener l) {
		mGalaVideoListener = l;
	}

	public void setModuleJosnPath(String modulePath) {
		GalaVideoSdk.setModuleJosnPath(modulePath);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int left, int top, int width, int height, boolean fullscreen) {
		Log.v("cocos", "ttt>>> surfaceChanged    " + width + "  " + height);
		// The rectangle always goes to player id 0.
		GalaVideoSdk.nativeSetRect(0, left, top, width, height, fullscreen);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.v("cocos", "ttt>>> surfaceCreated    " + surfaceHolder);
		GalaVideoSdk.setSurfaceHolder(surfaceHolder);
		Log.v("cocos", "ttt>>> surfaceCreated   mIsSleep  " + mIsSleep);
		if (mIsSleep) {
			mIsSleep = false;
			GalaVideoSdk.staticVideoWakeup();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.v("cocos", "ttt>>> surfaceDestroyed   mIsSleep  " + mIsSleep);
		// Clearing the holder means later start or wakeup calls pass a null surface until
		// surfaceCreated sets one.
		GalaVideoSdk.setSurfaceHolder(null);
	}
}
