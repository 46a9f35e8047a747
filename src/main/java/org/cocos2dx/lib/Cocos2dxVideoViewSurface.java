/*
 * Connects a native engine to one Android video surface and its native player. The static
 * staticJni* entry points post work to the Handler of the thread that built the latest view. Query
 * entry points also block on a FutureTask until the answer comes back. Instance methods check the
 * caller's view id against the single active videoId and forward to natives that always get player
 * index 0. Player events return through notifyCocosVideoMsg, which filters them with the playing,
 * startRequested, reset and sleeping flags before reposting to the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * One view drives one native player. Because the static fields are overwritten by each
 * constructor, every static entry point reaches only the most recently built view.
 */
public class Cocos2dxVideoViewSurface extends Cocos2dxVideoSurface {
    private String videoSurfaceTag = "CocVideoSurface";
    /**
     * Context handed to nativeIntialize; replaced by each new view.
     */
    private static Activity activity;
    /**
     * Target of every posted static call; it is null until the first view is built.
     */
    private static Cocos2dxVideoViewSurface instance;
    /**
     * Incremented once per staticJniViewCreate, so view ids start at 1 and 0 can mean "no active
     * view".
     */
    private static int viewCounter = 0;
    /**
     * Passed unchanged to nativeIntialize and nativeVideoStart; it stays "{}" unless other code
     * assigns it.
     */
    public static String moduleJsonPathStr = "{}";
    /**
     * Set only inside the runnable posted by staticJniIntializeComplete; onSafeVideoPlayerCreate
     * and onSafeVideoPlayerDestroyed do nothing while it is false.
     */
    private static boolean sdkInitComplete = false;
    /**
     * Set when onWaitVideoPlayerReady has to stop a running video first. The next 110 or 112
     * message clears it and sends 100112 instead of forwarding that message.
     */
    private static boolean waitingReadyComplete = false;
    /**
     * All posted work runs on the looper that was current when the view was constructed.
     */
    private static Handler mainHandler;

    /**
     * Id of the view the engine currently controls, or 0 for none. Per-view calls with any other
     * id do nothing, or return 0 or false.
     */
    private int videoId = 0;
    /**
     * Set by onPause and cleared by onSurfaceWakeUp or onClearPlayerState. While it is set,
     * surface sleep and wake map to nativeVideoSleep and nativeVideoWakeup, and most player
     * messages are dropped.
     */
    private boolean sleeping = false;
    private boolean fullScreenEnabled = false;
    private boolean playing = false;
    /**
     * Set when a start is issued or code 107 arrives; cleared only by codes 110 or 112, or by
     * onClearPlayerState.
     */
    private boolean startRequested = false;
    /**
     * A start that was asked for but not yet issued; onSafeVideoPlayerStart consumes it once the
     * other conditions hold.
     */
    private boolean startPending = false;
    /**
     * Set from playing in onStartLogin. While it is true, notifyCocosVideoMsg drops every message
     * except 107 and 112.
     */
    private boolean wasPlayingBeforeReset = false;
    private boolean resumeAfterReset = false;
    /**
     * Takes the value 1 after create, stop or destroy, 2 after setVideoJson, 3 once started or
     * resumed, and 4 after pause.
     */
    private int playState = 1;
    /**
     * Holder from the last surface create or wake, or null after destroy or sleep; a start cannot
     * be issued while it is null.
     */
    private SurfaceHolder currentSurfaceHolder = null;
    /**
     * Guards against a second nativeCreate; also gates the visibility changes in onPause and
     * onResume.
     */
    private boolean playerCreated = false;
    /**
     * Last rect from onSurfaceChanged. setVideoJson replays it to native when width and height are
     * both nonzero.
     */
    private int rectX = 0, rectY = 0, rectWidth = 0, rectHeight = 0;
    /**
     * Last holder given to nativeSetSurface; setSurface compares against it so a repeated holder
     * is not sent again.
     */
    protected SurfaceHolder mCacheSurface = null;

    /**
     * Each construction rebinds activity, instance and mainHandler, so earlier views stop
     * receiving static calls.
     */
    public Cocos2dxVideoViewSurface(Activity context) {
        super(context);
        activity = context;
        instance = this;
        mainHandler = new Handler(Looper.myLooper());
    }

    /**
     * Wraps the callable in a FutureTask, posts it and blocks the caller until the handler thread
     * has run it. The default df is returned if mainHandler is still null (NullPointerException),
     * if the callable throws (ExecutionException), or if the wait is interrupted. For example,
     * staticJniDuration before any view exists returns 0.
     */
    public static <T> T callInMainThread(Callable<T> c, T df) {
        try {
            FutureTask<T> task = new FutureTask<T>(c);
            mainHandler.post(task);
            return task.get();
        } catch (NullPointerException e) {
            return df;
        } catch (ExecutionException e) {
            return df;
        } catch (InterruptedException e) {
            return df;
        }
    }

    /**
     * Every player-facing native below gets index 0 from this class. The view id is only checked
     * on the Java side.
     */
    public static native void nativeCreate(int videoId);
    public static native void nativeDestroy(int videoId);
    public static native void nativeVideoSleep(int videoId);
    public static native void nativeVideoWakeup(int videoId);
    public static native void nativeVideoStart(int videoId, boolean isFullscreen, String path);
    public static native void nativeVideoStop(int videoId, boolean isDirect);
    public static native void nativeVideoReset(int videoId, boolean wasPlaying, boolean keepStartConfig);
    public static native void nativeVideoResume(int videoId);
    public static native void nativeVideoPause(int videoId);
    public static native void nativeSetVideo(int videoId, String param);
    public static native void nativeSetNextVideo(int videoId, String param);
    public static native void nativeNextVideoPreparing(int videoId);
    public static native void nativeSeek(int videoId, int pos);
    public static native int nativeDuration(int videoId);
    public static native int nativeGetCurrentPos(int videoId);
    public static native boolean nativeIsPlaying(int videoId);
    public static native boolean nativeIsSupportWindow();
    public static native boolean nativeIsSupportSlowRate();
    public static native void nativeIntialize(Context contextActivity, String param, String modulePath);
    public static native void nativeSetLogin(String param);
    public static native int nativeClose(int videoId);

    public static native int nativeGetCachePercent(int videoId);
    public static native int nativeGetAdCountDown(int videoId);
    public static native void nativeSetVideoRatio(int videoId, int ratio);
    public static native int nativeGetVideoRate(int videoId);
    public static native void nativeSetVideoRate(int videoId, int rate);
    public static native void nativeSetRect(int videoId, int x, int y, int width, int height, boolean isFullscreen);
    public static native void nativeSelectBitStream(int videoId, int index, String path);

    public static native void nativeSetSurface(int videoId, SurfaceHolder surface);
    //消息上抛
    public static native void nativeSurfaceViewExecuteVideoCallback(int videoId, int code, String jsonData);

    /**
     * Takes the next id and posts setVideoCreate with it, then returns at once. The first call
     * returns 1 before setVideoCreate(1) has run.
     */
    public static int staticJniViewCreate() {
        final int videoId = ++viewCounter;
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoCreate(videoId);
            }
        });
        return viewCounter;
    }

    /**
     * Like most entry points here, this only queues the call, so its effect happens later on the
     * handler thread.
     */
    public static void staticJniSetNextVideo(final int viewId, final String param) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setNextVideoJson(viewId, param);
            }
        });
    }

    public static void staticJniSetNextVideoPreparing(final int viewId) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setNextVideoPreparing(viewId);
            }
        });
    }

    /**
     * Only starts native initialisation; completion is reported separately through
     * staticJniIntializeComplete.
     */
    public static void staticJniIntialize(final String initParam) {
        Log.v("cocos >>>> ", "start staticJniIntialize msg:" + Thread.currentThread().getName()  + " id" +  Thread.currentThread().getId() );
        Log.v("cocos >>>> ", "start staticJniIntialize : " + initParam );
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.onStartSdkInit(initParam);
            }
        });
    }

    /**
     * Sets the flag and creates the player in one posted step. A setVideoCreate that ran earlier,
     * before the SDK was ready, therefore gets its player here.
     */
    public static void staticJniIntializeComplete() {
        Log.v("cocos >>>> ", "start staticJniIntializeComplete msg:" + Thread.currentThread().getName()  + " id" +  Thread.currentThread().getId() );
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                sdkInitComplete = true;
                instance.onSafeVideoPlayerCreate();
            }
            });
    }

    /**
     * Login also resets the native player; see onStartLogin.
     */
    public static void staticJniSetLogin(final String jsonStr) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.onStartLogin(jsonStr);
            }
        });
    }

    /**
     * Only resizes the Java view; the native rect follows later through onSurfaceChanged.
     */
    public static void staticJniSetRect(final int viewId, final int rectX, final int rectY, final int rectWidth, final int rectHeight, final boolean fullscreen) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoRect(viewId, rectX, rectY, rectWidth, rectHeight, fullscreen);
            }
        });
    }

    public static void staticJniClearPlayerState() {
        Log.v("cocos >>>> ", "start staticJniClearPlayerState msg:" + Thread.currentThread().getName()  + " id" +  Thread.currentThread().getId() );
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.onClearPlayerState();
            }
        });
    }

    /**
     * The answer comes back later as code 100112 with index -1, either at once or after the
     * running video closes.
     */
    public static void staticJniWaitReadyComplete() {
        Log.v("cocos >>>> ", "start staticJniWaitReadyComplete msg:" + Thread.currentThread().getName()  + " id" +  Thread.currentThread().getId() );
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.onWaitVideoPlayerReady();
            }
        });
    }

    public static void staticJniSetVideoSeek(final int viewId, final int pos) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoSeek(viewId, pos);
            }
        });
    }

    /**
     * Blocking query. As with the other callInMainThread wrappers, a result of 0 may mean a
     * mismatched id, a missing handler or a real zero from native.
     */
    public static int staticJniDuration(final int viewId) {
        return callInMainThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return instance.getDuration(viewId);
            }
        }, 0);
    }

    public static int staticJniGetCurrentPos(final int viewId) {
        return callInMainThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return instance.getCurrentPos(viewId);
            }
        }, 0);
    }

    /**
     * Reports the Java playing flag, not nativeIsPlaying.
     */
    public static boolean staticJniIsPlaying(final int viewId) {
        return callInMainThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return instance.isPlaying(viewId);
            }
        }, false);
    }

    public static int staticJniGetCachePercent(final int viewId) {
        return callInMainThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return instance.getCachePercent(viewId);
            }
        }, 0);
    }

    public static int staticJniGetAdCountDown(final int viewId) {
        return callInMainThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return instance.getAdCountDown(viewId);
            }
        }, 0);
    }

    public static void staticJniSetVideoRatio(final int viewId, final int ratio) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoRatio(viewId, ratio);
            }
        });
    }

    public static int staticJniGetVideoRate(final int viewId) {
        return callInMainThread(new Callable<Integer>() {
            @Override
            public Integer call() {
                return instance.getVideoRate(viewId);
            }
        }, 0);
    }

    public static void staticJniSetVideoRate(final int viewId, final int rate) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoRate(viewId, rate);
            }
        });
    }

    /**
     * Not tied to a view id; it still runs on the handler thread.
     */
    public static boolean staticJniIsSupportSlowRate() {
        return callInMainThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nativeIsSupportSlowRate();
            }
        }, false);
    }

    public static boolean staticJniIsSupportWindow() {
        return callInMainThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nativeIsSupportWindow();
            }
        }, false);
    }

    /**
     * Only stores the flag; it takes effect at the next start, rect update or setVideoJson.
     */
    public static void staticJniSetFullScreen(final int viewId, final boolean fullScreen) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setFullScreenEnabled(viewId, fullScreen);
            }
        });
    }

    /**
     * isSwitch makes setVideoJson clear the canvas before loading the new video.
     */
    public static void staticJniSetVideo(final int viewId, final String param, final boolean isSwitch) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoJson(viewId, param, isSwitch);
            }
        });
    }

    /**
     * The start may be deferred; see setVideoStart.
     */
    public static void staticJniVideoStart(final int viewId) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoStart(viewId);
            }
        });
    }

    public static void staticJniVideoResume(final int viewId) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoResume(viewId);
            }
        });
    }

    public static void staticJniVideoStop(final int viewId, final boolean isDirect) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoStop(viewId, isDirect);
            }
        });
    }

    public static void staticJniVideoPause(final int viewId) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoPause(viewId);
            }
        });
    }

    /**
     * See setVideoDestroy for how a mismatched id is handled.
     */
    public static void staticJniDestroy(final int viewId) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.setVideoDestroy(viewId);
            }
        });
    }

    public static void staticJniSelectBitStream(final int viewId, final int index, final String path) {
        staticJniPost(new Runnable() {
            @Override
            public void run() {
                instance.selectBitStream(viewId, index, path);
            }
        });
    }

    /**
     * Same as the data variant with an empty payload.
     */
    public static void staticJniNotifyMsg(final int what, final int extr) {
        staticJniNotifyMsgWithData(what, extr, "");
    }

    /**
     * Unlike the posting entry points, this calls notifyCocosVideoMsg directly on the calling
     * thread. The flag changes it makes are read by methods running on the handler thread.
     */
    public static void staticJniNotifyMsgWithData(final int what, final int extr, final String param) {
        Log.v("cocos >>>> ", "start enter msg:" + Thread.currentThread().getName()  + " id" +  Thread.currentThread().getId() );
        Log.v("cocos >>>> ", "start staticJniNotifyMsgWithData : index " + what + " code " + extr + " data " + param );
        instance.notifyCocosVideoMsg(what, extr, param);
    }

    /**
     * Also runs on the calling thread; the size is applied only while a view is active.
     */
    public static void staticJniNotifyMsgWithVideoSize(final int what, final int extr, final int w, final int h) {
        Log.v("cocos >>>> ", "start enter msg:" + Thread.currentThread().getName()  + " id" +  Thread.currentThread().getId() );
        Log.v("cocos >>>> ", "start staticJniNotifyMsgWithData : index " + what + " code " + extr + " width " + w + " height " + h );
        instance.notifyCocosVideoSize(what, extr, w, h);
    }

    /**
     * Queues the runnable and returns before it runs.
     */
    public static void staticJniPost(final Runnable run) {
         mainHandler.post(run);
    }

    /**
     * If a video is playing, it is stopped and the reply waits for its 110 or 112 message. If only
     * startRequested is set, onSafeVideoPlayerStop does nothing because playing is false, and the
     * reply waits for the next 110 or 112. Otherwise the reply 100112 goes out immediately.
     */
    protected void onWaitVideoPlayerReady() {
        if (playing || startRequested) {
            waitingReadyComplete = true;
            wasPlayingBeforeReset = false;
            resumeAfterReset = false;
            Log.v("cocos >>>> ", "MyCocos  onWaitVideoPlayerReady  true" + playing + "   " + startRequested  );
            onSafeVideoPlayerStop(false);
        } else {
            wasPlayingBeforeReset = false;
            waitingReadyComplete = false;
            resumeAfterReset = false;
            Log.v("cocos >>>> ", "MyCocos  onWaitVideoPlayerReady false " + playing + "   " + startRequested  );
            // Index -1 marks a reply that is not tied to a view.
            notifyCocosVideoMsgOnGlThread(-1, 100112, "");
        }
    }

    /**
     * Both setVideoCreate and the init-complete runnable call this, so the player is created once
     * by whichever of the two runs last.
     */
    protected void onSafeVideoPlayerCreate() {
        if (!playerCreated && sdkInitComplete ) {
            nativeCreate(0);
            setSurfaceActive(true);
            playerCreated = true;
            Log.v("cocos >>>> ", "start onSafeCreateVideoPlayer " + 0 );
        }
    }

    /**
     * Mirrors creation: it destroys only when a player exists and the SDK is ready.
     */
    protected void onSafeVideoPlayerDestroyed() {
        if (playerCreated && sdkInitComplete) {
            nativeDestroy(0);
            setSurfaceActive(false);
            playerCreated = false;
            Log.v("cocos >>>> ", "start onSafeVideoPlayerDestroyed " + 0 );
        }
    }

    /**
     * Starts only when a view is active, a start is pending, a surface exists and a video is set
     * (playState 2). It is called from setVideoStart, onSurfaceCreated, onSurfaceWakeUp and
     * setVideoResume, so whichever condition arrives last triggers the start. Example:
     * setVideoJson gives state 2, setVideoStart sets the pending flag, and with no surface yet
     * nothing happens until onSurfaceCreated calls in.
     */
    protected void onSafeVideoPlayerStart() {
        if (videoId != 0) {
            if (startPending && currentSurfaceHolder != null && 2 == playState) {
                Log.v("cocos ","checkSafeVideoStart   >> start");
                playState = 3;
                playing = true;
                startRequested = true;
                startPending = false;
                Log.v("cocos >>>> ", "MyCocos  onSafeVideoPlayerStart " + playing + "   " + startRequested  );
                // The surface and view size are sent before nativeVideoStart, so the native player
                // has a target when it starts.
                setSurface(currentSurfaceHolder);
                notifyViewSize();
                nativeVideoStart(0, fullScreenEnabled, Cocos2dxVideoViewSurface.moduleJsonPathStr);
            }
        }
    }

    /**
     * Acts only while playing. playState returns to 1, so a new setVideoJson is needed before
     * another start. startRequested stays set until the close message arrives.
     */
    protected void onSafeVideoPlayerStop(boolean isDirect) {
        Log.v("cocos ","onSafeVideoPlayerStop " + videoId );
        if (videoId != 0 ) {
            Log.v("cocos ","onSafeVideoPlayerStop   >> start");
            if (playing) {
                playing = false;
                playState = 1;
                Log.v("cocos ","onSafeVideoPlayerStop   >> run");
                Log.v("cocos >>>> ", "MyCocos  onSafeVideoPlayerStop " + playing + "   " + startRequested  );
                // An empty next-video string clears any queued follow-up video before the stop.
                setNextVideoJson(videoId, "");
                nativeVideoStop(0, isDirect);
            }
        }
    }

    /**
     * Marks sleeping so the following surface sleep and wake use the native sleep and wakeup paths
     * instead of detaching the player.
     */
    public void onPause() {
        if (playerCreated) {
            sleeping = true;
            setVisibility(View.GONE);
        }
    }

    /**
     * sleeping is left set here; onSurfaceWakeUp clears it.
     */
    public void onResume() {
        if (playerCreated) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes native index 0 whether or not playerCreated is set.
     */
    public void onDestroy() {
        nativeClose(0);
        setVisibility(View.GONE);
    }

    public void onStartSdkInit(String initParam) {
        nativeIntialize(activity, initParam, moduleJsonPathStr);
    }

    /**
     * The two branches differ only in resumeAfterReset, which is true only when playing and
     * playState is 3. Example: a paused video (playing true, state 4) gives nativeVideoReset(0,
     * true, false). In both branches wasPlayingBeforeReset copies playing, which mutes messages
     * until a 112 arrives.
     */
    public void onStartLogin(String jsonStr) {
        nativeSetLogin(jsonStr);
        if (!playing || 3 != playState) {
            wasPlayingBeforeReset = playing;
            resumeAfterReset = false;
            nativeVideoReset(0, wasPlayingBeforeReset, resumeAfterReset);
        } else {
            wasPlayingBeforeReset = playing;
            resumeAfterReset = true;
            nativeVideoReset(0, wasPlayingBeforeReset, resumeAfterReset);
        }
    }

    @Override
    protected void onSurfaceCreated(SurfaceHolder surfaceHolder) {
        currentSurfaceHolder = surfaceHolder;
        Log.v("cocos", "view onSurfaceCreated  " + currentSurfaceHolder);
        onSafeVideoPlayerStart();
    }

    @Override
    protected void onSurfaceChanged(SurfaceHolder surfaceHolder, int x, int y, int width, int height) {
        Log.v("cocos", "Cocos2dxVideoSurface onSurfaceChanged << >>> " + x + "   " + y + "   " + width + "   " + height );
        if (videoId != 0 && !sleeping) {
            rectX = x;
            rectY = y;
            rectWidth = width;
            rectHeight = height;
            nativeSetRect(0, x, y, width, height, fullScreenEnabled);
        }
    }

    @Override
    protected void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        currentSurfaceHolder = null;
        Log.v("cocos", "view onSurfaceDestroyed  " + currentSurfaceHolder);
        setSurface(currentSurfaceHolder);
        onSafeVideoPlayerStop(false);
    }

    @Override
    protected void onSurfaceSleep(SurfaceHolder surfaceHolder) {
        currentSurfaceHolder = null;
        Log.v("cocos", "view onSurfaceSleep  " + surfaceHolder);
        if (! sleeping) {
            if (videoId != 0) {
                setSurface(currentSurfaceHolder);
            }
        } else {
            setSurface(currentSurfaceHolder);
            nativeVideoSleep(0);
        }
    }

    @Override
    protected void onSurfaceWakeUp(SurfaceHolder surfaceHolder) {
        currentSurfaceHolder = surfaceHolder;
        Log.v("cocos", "view onSurfaceWakeUp  " + surfaceHolder);
        if (! sleeping) {
            if (videoId != 0) {
                setSurface(currentSurfaceHolder);
                onSafeVideoPlayerStart();
            }
        } else {
            sleeping = false;
            setSurface(currentSurfaceHolder);
            nativeVideoWakeup(0);
        }
    }

    /**
     * Filters in order. Codes 401, 402 and 403 always go out with index -1. Everything else is
     * dropped while sleeping. Code 107 records the start, and it is not forwarded if nothing is
     * playing. During a reset only 112 passes, and it ends the reset. Codes 110 and 112 end
     * playback and may answer a pending wait. Later steps need an active view, and 906010 clears
     * the canvas instead of being forwarded.
     */
    public void notifyCocosVideoMsg(int what, int extr, String param) {
        Log.v("cocos >>>> ", "start notifyCocosVideoMsg >> : index " + what + " code " + extr + " data " + param );
        if (extr == 401 ||
                extr == 402 ||
                extr == 403) {
            notifyCocosVideoMsgOnGlThread(-1, extr, param);
            return;
        }

        if (sleeping) {
            Log.v("cocos >>>> ", "stop video by video sleep ...");
            return;
        }

        if (extr == 107) {
            // A 107 also ends any reset window, so messages that follow it are no longer muted.
            startRequested = true;
            wasPlayingBeforeReset = false;
            resumeAfterReset = false;
            if (!playing) {
                Log.v("cocos >>>> ", "stop video by video start ...");
                onSafeVideoPlayerStop(false);
                return;
            }
        } else {
            if (wasPlayingBeforeReset) {
                if (extr == 112) {
                    wasPlayingBeforeReset = false;
                    resumeAfterReset = false;
                } else {
                    Log.v("cocos >>>> ", "skip msg by running state ..." + extr);
                    return;
                }
            }
        }

        if (extr == 110 || extr == 112) {
            playing = false;
            startRequested = false;
            Log.v("cocos >>>> ", "MyCocos  Close Video");
            if (waitingReadyComplete) {
                waitingReadyComplete = false;
                notifyCocosVideoMsgOnGlThread(-1, 100112, "");
                return;
            }
        }

        // With no active view, all player messages except the ones handled above are discarded.
        if (videoId == 0) {
            return;
        }

        if (extr == 906010) {
            clearSurfaceCanvas();
            return;
        }

        // Forwarded with the active view id so the engine can route it.
        notifyCocosVideoMsgOnGlThread(videoId, extr, param);
    }

    public void notifyCocosVideoSize(int what, int extr, int w, int h) {
        if (videoId != 0) {
            setFixedViewSize(w, h);
        }
    }

    /**
     * Hops to the GL thread before calling native, because the callback targets engine code rather
     * than the Android view.
     */
    public void notifyCocosVideoMsgOnGlThread(final int index, final int code, final String param) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.v("cocos >>>> ", "start notifyCocosVideoMsgOnGlThread >> : index " + index + " code " + code + " data " + param );
                nativeSurfaceViewExecuteVideoCallback(index, code, param);
            }
        });
    }

    /**
     * Each per-view method below compares viewId to the active videoId. A stale or zero id makes
     * setters do nothing and getters return 0 or false.
     */
    public void selectBitStream(int viewId, int index, String path) {
        if (viewId == videoId) {
            nativeSelectBitStream(0, index, path);
        }
    }

    public boolean isPlaying(int viewId) {
        if (viewId == videoId) {
            return playing;
        } else {
            return false;
        }
    }

    public int getCurrentPos(int viewId) {
        if (viewId == videoId) {
            return nativeGetCurrentPos(0);
        } else {
            return 0;
        }
    }

    public int getDuration(int viewId) {
        if (viewId == videoId) {
            return nativeDuration(0);
        } else {
            return 0;
        }
    }

    public int getCachePercent(int viewId) {
        if (viewId == videoId) {
            return nativeGetCachePercent(0);
        } else {
            return 0;
        }
    }

    public int getAdCountDown(int viewId) {
        if (viewId == videoId) {
            return nativeGetAdCountDown(0);
        } else {
            return 0;
        }
    }

    public void setVideoRatio(int viewId, int ratio) {
        if (viewId == videoId) {
            nativeSetVideoRatio(0, ratio);
        }
    }

    public int getVideoRate(int viewId) {
        if (viewId == videoId) {
            return nativeGetVideoRate(0);
        } else {
            return 0;
        }
    }

    public void setVideoRate(int viewId, int rate) {
        if (viewId == videoId) {
            nativeSetVideoRate(0, rate);
        }
    }

    /**
     * Also called by onSafeVideoPlayerStop with an empty string.
     */
    public void setNextVideoJson(int viewId, String param) {
        if (viewId == videoId) {
            nativeSetNextVideo(0, param);
        }
    }

    public void setNextVideoPreparing(int viewId) {
        Log.v("cocos >>>> ", "setNextVideoPreparing  " + viewId  );
        if (viewId == videoId) {
            nativeNextVideoPreparing(0);
        }
    }

    public void setFullScreenEnabled(int viewId, boolean fullScreen) {
        if (viewId == videoId) {
            fullScreenEnabled = fullScreen;
        }
    }

    /**
     * Marks the video as set (state 2). After nativeSetVideo it reapplies the cached surface, and
     * the last rect if it has a size, so the new video has both before a start.
     */
    public void setVideoJson(int viewId, String param, boolean isSwitch) {
        if (viewId == videoId) {
            playState = 2;
            if (isSwitch) {
                Log.v("cocos >>>> ", "setVideoJson clearSurfaceCanvas " );
                clearSurfaceCanvas();
                Log.v("cocos >>>> ", "setVideoJson clearSurfaceCanvas complete" );
            }
            nativeSetVideo(0, param);

            if (mCacheSurface != null) {
                nativeSetSurface(0, mCacheSurface);
            }

            if (rectWidth != 0 && rectHeight != 0) {
                nativeSetRect(0, rectX, rectY, rectWidth, rectHeight, fullScreenEnabled);
            }
        }
    }

    /**
     * Sends only changes: a holder equal to mCacheSurface is skipped, and a switch to null is
     * forwarded once.
     */
    public void setSurface(SurfaceHolder surfaceHolder) {
        if (surfaceHolder != mCacheSurface) {
            if(surfaceHolder != null) {
                mCacheSurface = surfaceHolder;
                nativeSetSurface(0, surfaceHolder);
            }else {
                mCacheSurface = null;
                nativeSetSurface(0, null);
            }
        }
    }

    /**
     * The new id is always taken. State is reset and creation attempted only when no view was
     * active or nothing is playing. Example: view 1 playing, then create view 2: videoId becomes 2
     * but playing stays true and playState stays 3.
     */
    public void setVideoCreate(int viewId) {
        if (videoId == 0 || playing == false) {
            videoId = viewId;
            startPending = false;
            fullScreenEnabled = false;
            playState = 1;
            onSafeVideoPlayerCreate();
            Log.v("cocos >>>> ", "start setVideoCreate " + viewId );
        } else {
            videoId = viewId;
            startPending = false;
            fullScreenEnabled = false;
            Log.e("cocos >>>> ", "need destroy last player first!!!");
        }
    }

    /**
     * Records the request first, so if the surface or video is not ready a later surface or resume
     * event can still start it.
     */
    public void setVideoStart(int viewId) {
        Log.v("cocos >>>> ", "start setVideoStart  " + videoId + "  " + playState  );
        Log.v("cocos >>>> ", "MyCocos  Start Video");
        if (viewId == videoId) {
            startPending = true;
            onSafeVideoPlayerStart();
        }
    }

    public void setVideoStop(int viewId, boolean isDirect) {
        if (viewId == videoId) {
            onSafeVideoPlayerStop(isDirect);
        }
    }

    /**
     * Pausing is accepted only in states 3 or 4, so pausing twice keeps state 4.
     */
    public void setVideoPause(final int viewId) {
        Log.v("cocos >>>> ", "start setVideoPause  " + videoId + "  " + playState  );
        if (viewId == videoId && (3 == playState || playState == 4)) {
            playState = 4;
            nativeVideoPause(0);
        }
    }

    /**
     * A paused video resumes natively. A start that is still waiting retries instead, for example
     * after a surface arrived.
     */
    public void setVideoResume(final int viewId) {
        Log.v("cocos >>>> ", "start setVideoResume  " + videoId + "  " + playState  );
        if (viewId == videoId) {
            if (4 == playState) {
                startPending = false;
                playState = 3;
                nativeVideoResume(0);
            } else if (startPending) {
                onSafeVideoPlayerStart();
            }
        }
    }

    public void setVideoSeek(final int viewId, final int seek) {
        if (viewId == videoId) {
            nativeSeek(0, seek);
        }
    }

    /**
     * Only the Java view is resized; the fullscreen argument is not used here.
     */
    public void setVideoRect(final int viewId, final int rectX, final int rectY, final int rectWidth, final int rectHeight, final boolean fullscreen) {
        Log.v("cocos >>>> ", "start setVideoRect  " + viewId + "  " + rectX + " " + rectY + " " + rectWidth + " " + rectHeight );
        if (viewId == videoId) {
            setFixedViewSize(rectX, rectY, rectWidth, rectHeight);
        }
    }


    /**
     * Any active view is cleared even if viewId does not match, but the stop inside is sent only
     * when it matches. The native player and playerCreated are left as they are.
     */
    public void setVideoDestroy(final int viewId) {
        if (videoId != 0) {
            Log.v("cocos >>>> ", "start setVideoDestroy " );
            setVideoStop(viewId, false);
            Log.v("cocos >>>> ", "setVideoDestroy 2 " );

            videoId = 0;
            fullScreenEnabled = false;
            playState = 1;
            Log.v("cocos >>>> ", "setVideoDestroy 3 "  );
        }
    }

    /**
     * Hides and immediately shows the view within one call. It is used before a video switch and
     * on code 906010.
     */
    public void clearSurfaceCanvas() {
        Log.v("cocos >>>> ", "clearSurfaceCanvas start ");
        setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        Log.v("cocos >>>> ", "clearSurfaceCanvas complete ");
    }

    /**
     * Resets only the Java playback flags; videoId, playerCreated, the cached surface and native
     * state are not changed.
     */
    public void onClearPlayerState() {
        sleeping = false;
        fullScreenEnabled = false;
        playing = false;
        startRequested = false;
        startPending = false;
        wasPlayingBeforeReset = false;
        resumeAfterReset = false;
        playState = 1;
   }
}
