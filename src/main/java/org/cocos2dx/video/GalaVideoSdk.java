/*
 * Acts as a static bridge between Java and the native video player, keeping the activity, surface
 * holder, listener, module path and a created flag in static fields. Most static* methods wrap one
 * native call in a Runnable and post it to the UI thread through the activity, always using player
 * id 0. If no activity is set, that work is silently dropped. The staticJniNotify* methods go the
 * other way and dispatch messages to the listener on the calling thread.
 */
package org.cocos2dx.video;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

public class GalaVideoSdk {

	public interface GalaSdkListener {
		public void notifyClearSurface();
		public void notifyCocosMsg(int player_id, int msg_id, String json_info);
		public void notifyDisplaySize(int index, int left, int top, int width, int height, boolean fullscreen);
		public void notifyUpdateSurfaceSize();
		public void notifyVideoSize(int id, int width, int height);
	}
	
	/**
	 * Message id that goes to notifyClearSurface instead of being passed on as a cocos message.
	 */
	private static final int		MSG_INFO_CLEAR_SURFACE = 906010;
	private static final String	TAG										= GalaVideoSdk.class.getSimpleName();
	private static Activity		sActivity									= null;
	private static SurfaceHolder	sSurfaceHolder							= null;
	private static GalaSdkListener	sGalaSdkListener					= null;
	/**
	 * Changed only inside posted runnables, so it reflects what the UI thread has run, not what
	 * callers have requested.
	 */
	private static boolean mIsCreating = false;
	public static boolean isPlayerCreated() {
		return mIsCreating;
	}
	
	/**
	 * Read when the init runnable runs, so it must be set before that runnable executes.
	 */
	private static String			mModuleJosnPath		= "";
	
	public static void setActivity(Activity act) {
		sActivity = act;
	}
	
	public static void setModuleJosnPath(String path) {
		mModuleJosnPath = path;
	}
	
	public static void setSurfaceHolder(SurfaceHolder holder) {
		sSurfaceHolder = holder;
	}
	
	public static void setGalaSdkListener(GalaSdkListener listener) {
		sGalaSdkListener = listener;
	}

	public static void staticJniNotifyMsgWithData(int index, int msgId, String jsonInfo) {
		Log.v(TAG, "staticJniNotifyMsgWithData" + "" + " (" + Thread.currentThread().getName() + " id " + Thread.currentThread().getId() + ") index "
				+ index + " code " + msgId + " data " + jsonInfo + "");
		// With no listener registered, the message is only logged.
		if (sGalaSdkListener != null) {
			if(MSG_INFO_CLEAR_SURFACE != msgId){
				sGalaSdkListener.notifyCocosMsg(index, msgId, jsonInfo);
			}else{
				sGalaSdkListener.notifyClearSurface();
			}
		}
	}

	public static void staticJniNotifyMsgWithVideoSize(int index, int msgId, int width, int height) {
		Log.v(TAG, "staticJniNotifyMsgWithVideoSize" + "" + " (" + Thread.currentThread().getName() + " id " + Thread.currentThread().getId()
				+ ") index " + index + " code " + msgId + " size" + "(" + width + "," + height + ")" + "");
		// msgId is only logged; the listener receives index, width and height.
		if (sGalaSdkListener != null) {
			sGalaSdkListener.notifyVideoSize(index, width, height);
		}
	}
	
	/**
	 * runOnUiThread runs the runnable at once when already on the UI thread, otherwise it queues
	 * it.
	 */
	private static void staticJniPost(Runnable runnable) {
		if (sActivity != null) {
			sActivity.runOnUiThread(runnable);
		}
	}
	
	public static void staticSdkIntialize(final String authKey) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				nativeIntialize(sActivity, authKey, mModuleJosnPath);
			}
		});
	}
	
	public static void staticSdkLogin(final String userInfo, String extendedInfo) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				// Login is bracketed by sleep and wakeup on player 0; extendedInfo is not sent.
				nativeVideoSleep(0);
				nativeSetLogin(userInfo);
				nativeVideoWakeup(0);
			}
		});
	}
	
	public static void staticSeDisplaySize(final int left, final int top, final int width, final int height, final boolean fullscreen) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				if (sGalaSdkListener != null) {
					sGalaSdkListener.notifyDisplaySize(0, left, top, width, height, fullscreen);
				}
			}
		});
	}
	
	public static void staticSetBitStream(final int videoId, final String bitStreamJson) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				// videoId goes to the stream argument of the native call.
				nativeSelectBitStream(0, videoId, bitStreamJson);
			}
		});
	}
	
	public static void staticSetNextVideoJson(final String json) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				nativeSetNextVideo(0, json);
			}
		});
	}
	
	public static void staticSetVideoJson(final String json) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				nativeSetVideo(0, json);
			}
		});
	}

	public static void staticSetVideoRate(final float rate) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				Log.v("cocos", "aaaaaaaaaaaaaaaaaaaaaaaaaaa  >>js  " + rate);
				nativeSetVideoRate(0, rate);
			}
		});
	}
	
	public static void staticSetVideoRatio(final int ratio) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				nativeSetVideoRatio(0, ratio);
			}
		});
	}
	
	public static void staticSetVideoSeek(final int time) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				nativeSeek(0, time);
			}
		});
	}
	
	public static void staticUpdateState() {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				nativeUpdateState(0);
			}
		});
	}
	
	public static void staticVideoCreate() {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				mIsCreating = true;
				nativeCreate(0);
			}
		});
	}
	
	
	public static void staticVideoDestroy() {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				mIsCreating = false;
				nativeDestroy(0);
			}
		});
	}
	
	public static void staticVideoPause() {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				nativeVideoPause(0);
			}
		});
	}
	
	public static void staticVideoResume() {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				nativeVideoResume(0);
			}
		});
	}
	
	public static void staticVideoSleep() {
		Log.v("cocos", "ttt>>> staticVideoSleep  aaa   ");
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				Log.v("cocos", "ttt>>> nativeVideoSleep aaa    ");
				nativeVideoSleep(0);
			}
		});
	}
	
	/**
	 * Because this runnable is already on the UI thread, the nested create and set-video posts run
	 * inline, so the order is create, set source, set surface, refresh size, start.
	 */
	public static void staticVideoStart(final String json, final boolean isPlay) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				// The created flag prevents creating a second native player when start is called
				// repeatedly.
				if(!isPlayerCreated())
					staticVideoCreate();
				staticSetVideoJson(json);
				// Uses whatever holder is current; it is null if the surface hasn't been created
				// yet.
				nativeSetSurface(0, sSurfaceHolder);
				if (sGalaSdkListener != null) {
					sGalaSdkListener.notifyUpdateSurfaceSize();
				}
				// isPlay is passed as the native parameter named isshare_surface.
				nativeVideoStart(0, isPlay);
			}
		});
	}
	
	public static void staticVideoStop(final boolean isNotify) {
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				nativeVideoStop(0, isNotify);
			}
		});
	}
	
	public static void staticVideoWakeup() {
		Log.v("cocos", "ttt>>> staticVideoWakeup   mIsSleep  ");
		staticJniPost(new Runnable() {
			@Override
			public void run() {
				// The current holder is re-sent before wakeup, because a sleep may span a surface
				// destroy and re-create.
				nativeSetSurface(0, sSurfaceHolder);
				Log.v("cocos", "ttt>>> nativeVideoWakeup   mIsSleep  ");
				nativeVideoWakeup(0);
			}
		});
	}
	
	/**
	 * In every native call that takes an id, the first argument is the player id; this class
	 * always passes 0.
	 */
	public static native void nativeCreate(int playerId);
	public static native void nativeDestroy(int playerId);
	public static native void nativeIntialize(Context activity, String authKey, String modulePath);
	public static native void nativeSelectBitStream(int gala_id, int stream,	String json_param);
	public static native void nativeSeek(int gala_id, int currentms);
	public static native int nativeGetCachePercent(int gala_id);
	public static native int nativeGetCurrentPos(int gala_id);
	public static native int nativeDuration(int gala_id);
	public static native void nativeNextVideoPreparing(int gala_id);
	public static native int nativeClose(int gala_id);
	public static native void nativeSetLogin(String json_auth);
	public static native void nativeSetNextVideo(int gala_id, String json_nextvideo);
	public static native void nativeUpdateState(int gala_id);
	public static native void nativeSetVideoRate(int gala_id, float rate_value);
	public static native void nativeSetVideoRatio(int gala_id, int ratio);
	public static native void nativeSetVideo(int gala_id, String json_video_source);
	public static native void nativeVideoPause(int gala_id);
	public static native void nativeVideoResume(int gala_id);
	public static native void nativeVideoSleep(int gala_id);
	public static native void nativeVideoStart(int gala_id, boolean isshare_surface);
	public static native void nativeVideoStop(int gala_id, boolean isnotify);
	public static native void nativeVideoWakeup(int gala_id);
	public static native void nativeSurfaceViewExecuteVideoCallback(int gala_id, int notify_type, String notify_info);
	public static native void nativeSetSurface(int gala_id, SurfaceHolder surface);
	public static native void nativeSetRect(int gala_id, int left, int top, int width, int height, boolean ischangesize);
	
	
}
