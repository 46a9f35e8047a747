/*
 * Two static instances, view and gala, hold all the state, and the shadow methods write to or read
 * from one of them, so a test that needs fresh players calls reset(), which replaces both. Setting
 * a video zeroes the position, and start also rewinds to 0. A seek is clamped to 0..duration when
 * a duration is known, and otherwise only kept non-negative: with duration 6000, seek(9000) gives
 * 6000 and seek(-5) gives 0. The cache percent is derived from the position, so position 1500 of
 * 6000 reports 25, and it is 0 while the duration is 0. The view's rate getter truncates the
 * stored float to an int. Log lines strip the brackets from Arrays.deepToString, so arguments
 * appear comma-separated.
 */
package playerstub;

import android.view.SurfaceHolder;

import engine.Engine;

import org.cocos2dx.lib.Cocos2dxVideoViewSurface;
import org.cocos2dx.video.GalaVideoSdk;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stand-in for the maker's native video player behind Cocos2dxVideoViewSurface and GalaVideoSdk:
 * a plain player that prints each call with its arguments and keeps what it is given, so the
 * getters answer from that state. A video's duration is the "duration" (ms) of its JSON, 0 when
 * absent; start plays from 0, seek moves the position, pause and stop stop playing. The two
 * nativeSurfaceViewExecuteVideoCallback natives are the engine's side and print what they get.
 */
public class PlayerStandIn {
    public boolean initialized;
    public boolean created;
    public boolean playing;
    public boolean sleeping;
    public String video = "";
    public String nextVideo = "";
    public String login = "";
    public int duration;
    public int position;
    public float rate = 1;
    public int ratio;
    public int[] rect = new int[4];
    public SurfaceHolder surface;

    /** The players behind each class; each has one player, id 0. */
    public static PlayerStandIn view = new PlayerStandIn();
    public static PlayerStandIn gala = new PlayerStandIn();

    public static void reset() {
        view = new PlayerStandIn();
        gala = new PlayerStandIn();
    }

    private static void print(String player, String call, Object... args) {
        String text = Arrays.deepToString(args);
        System.out.println("[player] " + player + "." + call + "(" + text.substring(1, text.length() - 1) + ")");
    }

    void setVideo(String json) {
        video = json;
        position = 0;
        try {
            duration = new JSONObject(json).optInt("duration", 0);
        } catch (Exception e) {
            duration = 0;
        }
    }

    void start() {
        position = 0;
        playing = true;
    }

    void seek(int ms) {
        position = duration > 0 ? Math.min(Math.max(ms, 0), duration) : Math.max(ms, 0);
    }

    int cachePercent() {
        return duration > 0 ? position * 100 / duration : 0;
    }

    @Implements(Cocos2dxVideoViewSurface.class)
    public static class ShadowVideoViewSurface {
        @Implementation
        protected static void nativeCreate(int id) {
            print("view", "nativeCreate", id);
            view.created = true;
        }

        @Implementation
        protected static void nativeDestroy(int id) {
            print("view", "nativeDestroy", id);
            view.created = false;
            view.playing = false;
        }

        @Implementation
        protected static void nativeVideoSleep(int id) {
            print("view", "nativeVideoSleep", id);
            view.sleeping = true;
        }

        @Implementation
        protected static void nativeVideoWakeup(int id) {
            print("view", "nativeVideoWakeup", id);
            view.sleeping = false;
        }

        @Implementation
        protected static void nativeVideoStart(int id, boolean fullscreen, String modules) {
            print("view", "nativeVideoStart", id, fullscreen, modules);
            view.start();
        }

        @Implementation
        protected static void nativeVideoStop(int id, boolean direct) {
            print("view", "nativeVideoStop", id, direct);
            view.playing = false;
        }

        @Implementation
        protected static void nativeVideoReset(int id, boolean wasPlaying, boolean keepStartConfig) {
            print("view", "nativeVideoReset", id, wasPlaying, keepStartConfig);
        }

        @Implementation
        protected static void nativeVideoResume(int id) {
            print("view", "nativeVideoResume", id);
            view.playing = true;
        }

        @Implementation
        protected static void nativeVideoPause(int id) {
            print("view", "nativeVideoPause", id);
            view.playing = false;
        }

        @Implementation
        protected static void nativeSetVideo(int id, String param) {
            print("view", "nativeSetVideo", id, param);
            view.setVideo(param);
        }

        @Implementation
        protected static void nativeSetNextVideo(int id, String param) {
            print("view", "nativeSetNextVideo", id, param);
            view.nextVideo = param;
        }

        @Implementation
        protected static void nativeNextVideoPreparing(int id) {
            print("view", "nativeNextVideoPreparing", id);
        }

        @Implementation
        protected static void nativeSeek(int id, int pos) {
            print("view", "nativeSeek", id, pos);
            view.seek(pos);
        }

        @Implementation
        protected static int nativeDuration(int id) {
            return view.duration;
        }

        @Implementation
        protected static int nativeGetCurrentPos(int id) {
            return view.position;
        }

        @Implementation
        protected static boolean nativeIsPlaying(int id) {
            return view.playing;
        }

        @Implementation
        protected static boolean nativeIsSupportWindow() {
            return true;
        }

        @Implementation
        protected static boolean nativeIsSupportSlowRate() {
            return true;
        }

        @Implementation
        protected static void nativeIntialize(android.content.Context context, String param, String modules) {
            print("view", "nativeIntialize", param, modules);
            view.initialized = true;
        }

        @Implementation
        protected static void nativeSetLogin(String param) {
            print("view", "nativeSetLogin", param);
            view.login = param;
        }

        @Implementation
        protected static int nativeClose(int id) {
            print("view", "nativeClose", id);
            view.playing = false;
            return 0;
        }

        @Implementation
        protected static int nativeGetCachePercent(int id) {
            return view.cachePercent();
        }

        @Implementation
        protected static int nativeGetAdCountDown(int id) {
            return 0;
        }

        @Implementation
        protected static void nativeSetVideoRatio(int id, int ratio) {
            print("view", "nativeSetVideoRatio", id, ratio);
            view.ratio = ratio;
        }

        @Implementation
        protected static int nativeGetVideoRate(int id) {
            return (int) view.rate;
        }

        @Implementation
        protected static void nativeSetVideoRate(int id, int rate) {
            print("view", "nativeSetVideoRate", id, rate);
            view.rate = rate;
        }

        @Implementation
        protected static void nativeSetRect(int id, int x, int y, int width, int height, boolean fullscreen) {
            print("view", "nativeSetRect", id, x, y, width, height, fullscreen);
            view.rect = new int[] {x, y, width, height};
        }

        @Implementation
        protected static void nativeSelectBitStream(int id, int index, String path) {
            print("view", "nativeSelectBitStream", id, index, path);
        }

        @Implementation
        protected static void nativeSetSurface(int id, SurfaceHolder surface) {
            print("view", "nativeSetSurface", id, surface == null ? "null" : "surface");
            view.surface = surface;
        }

        @Implementation
        protected static void nativeSurfaceViewExecuteVideoCallback(int id, int code, String json) {
            Engine.print("video callback (view): index " + id + " code " + code + " data " + json);
        }
    }

    @Implements(GalaVideoSdk.class)
    public static class ShadowGalaVideoSdk {
        @Implementation
        protected static void nativeCreate(int id) {
            print("gala", "nativeCreate", id);
            gala.created = true;
        }

        @Implementation
        protected static void nativeDestroy(int id) {
            print("gala", "nativeDestroy", id);
            gala.created = false;
            gala.playing = false;
        }

        @Implementation
        protected static void nativeIntialize(android.content.Context context, String authKey, String modules) {
            print("gala", "nativeIntialize", authKey, modules);
            gala.initialized = true;
        }

        @Implementation
        protected static void nativeSelectBitStream(int id, int stream, String json) {
            print("gala", "nativeSelectBitStream", id, stream, json);
        }

        @Implementation
        protected static void nativeSeek(int id, int ms) {
            print("gala", "nativeSeek", id, ms);
            gala.seek(ms);
        }

        @Implementation
        protected static int nativeGetCachePercent(int id) {
            return gala.cachePercent();
        }

        @Implementation
        protected static int nativeGetCurrentPos(int id) {
            return gala.position;
        }

        @Implementation
        protected static int nativeDuration(int id) {
            return gala.duration;
        }

        @Implementation
        protected static void nativeNextVideoPreparing(int id) {
            print("gala", "nativeNextVideoPreparing", id);
        }

        @Implementation
        protected static int nativeClose(int id) {
            print("gala", "nativeClose", id);
            gala.playing = false;
            return 0;
        }

        @Implementation
        protected static void nativeSetLogin(String json) {
            print("gala", "nativeSetLogin", json);
            gala.login = json;
        }

        @Implementation
        protected static void nativeSetNextVideo(int id, String json) {
            print("gala", "nativeSetNextVideo", id, json);
            gala.nextVideo = json;
        }

        @Implementation
        protected static void nativeUpdateState(int id) {
            print("gala", "nativeUpdateState", id);
        }

        @Implementation
        protected static void nativeSetVideoRate(int id, float rate) {
            print("gala", "nativeSetVideoRate", id, rate);
            gala.rate = rate;
        }

        @Implementation
        protected static void nativeSetVideoRatio(int id, int ratio) {
            print("gala", "nativeSetVideoRatio", id, ratio);
            gala.ratio = ratio;
        }

        @Implementation
        protected static void nativeSetVideo(int id, String json) {
            print("gala", "nativeSetVideo", id, json);
            gala.setVideo(json);
        }

        @Implementation
        protected static void nativeVideoPause(int id) {
            print("gala", "nativeVideoPause", id);
            gala.playing = false;
        }

        @Implementation
        protected static void nativeVideoResume(int id) {
            print("gala", "nativeVideoResume", id);
            gala.playing = true;
        }

        @Implementation
        protected static void nativeVideoSleep(int id) {
            print("gala", "nativeVideoSleep", id);
            gala.sleeping = true;
        }

        @Implementation
        protected static void nativeVideoStart(int id, boolean shareSurface) {
            print("gala", "nativeVideoStart", id, shareSurface);
            gala.start();
        }

        @Implementation
        protected static void nativeVideoStop(int id, boolean notify) {
            print("gala", "nativeVideoStop", id, notify);
            gala.playing = false;
        }

        @Implementation
        protected static void nativeVideoWakeup(int id) {
            print("gala", "nativeVideoWakeup", id);
            gala.sleeping = false;
        }

        @Implementation
        protected static void nativeSetSurface(int id, SurfaceHolder surface) {
            print("gala", "nativeSetSurface", id, surface == null ? "null" : "surface");
            gala.surface = surface;
        }

        @Implementation
        protected static void nativeSetRect(int id, int left, int top, int width, int height, boolean changeSize) {
            print("gala", "nativeSetRect", id, left, top, width, height, changeSize);
            gala.rect = new int[] {left, top, width, height};
        }

        @Implementation
        protected static void nativeSurfaceViewExecuteVideoCallback(int id, int code, String json) {
            Engine.print("video callback (gala): index " + id + " code " + code + " data " + json);
        }
    }
}
