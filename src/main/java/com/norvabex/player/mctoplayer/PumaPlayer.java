package com.norvabex.player.mctoplayer;

import android.content.Context;
import android.util.Log;

import com.norvabex.player.nativemediaplayer.NativeMediaPlayer;
import com.norvabex.player.nativemediaplayer.NativeMediaPlayerBridge;
import com.norvabex.player.nativemediaplayer.sensor.ISensorDataListener;
import com.norvabex.player.nativemediaplayer.sensor.Sensor;
import com.norvabex.player.nativemediaplayer.sensor.SensorData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The class PumaPlayer forwards player callbacks to the application handler and
 * feeds sensor head-view data to the player for panorama videos.
 */
public class PumaPlayer extends NativeMediaPlayer implements IMctoPlayerHandler, ISensorDataListener {
    /**
     * The application's own handler. Initialize puts this object in its place, so every callback
     * passes through here first and is then forwarded.
     */
    private IMctoPlayerHandler mHd = null;

    private Sensor mSensor = null;

    /**
     * The constructor creates the new object.
     *
     * @throws CreatePumaPlayerException
     */
    public PumaPlayer() throws CreatePumaPlayerException {
        native_player_valid = false;

        // A failure to create the native player is thrown to the caller, so no bridge is built on
        // an invalid handle.
        try {
            native_media_player = native_CreateNativeMediaPlayer();
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CreatePumaPlayerException(e.getMessage());
        }

        Log.v("CLog", "NativeMediaPlayer:" + native_media_player);
        native_media_player_bridge = new NativeMediaPlayerBridge(native_media_player);
    }

    /**
     * FreeMctoDiskCache is used to free the disk cache which is created by MCTO player.
     *
     * @param path
     *            the disk path.
     * @return result
     */
    public static String FreeMctoDiskCache(String path) {
        return NativeMediaPlayer.FreeMctoDiskCache(path);
    }

    /**
     * GetMctoPlayerInfo is used to get Mcto player information.
     *
     * @param param
     *            query parameter.
     * @return result
     */
    public static String GetMctoPlayerInfo(String param) {
        return NativeMediaPlayer.GetMctoPlayerInfo(param);
    }

    /**
     * GetMctoPlayerLog is used to get Mcto player log.
     *
     * @return result
     */
    public static String GetMctoPlayerLog() {
        return NativeMediaPlayer.GetMctoPlayerLog();
    }

    /**
     * GetMctoPlayerVersion is used to get Mcto player version.
     *
     * @return result
     */
    public static String GetMctoPlayerVersion() {
        return NativeMediaPlayer.GetMctoPlayerVersion();
    }

    /**
     * InitializeMctoP2PModule is used to initialize MCTO P2P module.
     *
     * @param p2p_params
     *            parameters for the P2P module.
     * @param context
     *            application context.
     * @return result true is success, false otherwise.
     */
    public static boolean InitializeMctoP2PModule(MctoPlayerP2PParams p2p_params, Context context) {
        return NativeMediaPlayer.InitializeMctoP2PModule(p2p_params, context);
    }

    /**
     * InitializeMctoPlayer is used to initialize Mcto player.
     *
     * @param mplayer_params
     *            params for the Mcto player.
     * @param context
     *            application context.
     * @return result
     */
    public static int InitializeMctoPlayer(MctoPlayerParams mplayer_params, Context context) {
        return NativeMediaPlayer.InitializeMctoPlayer(mplayer_params, context);
    }

    /**
     * SetMctoPlayerState set Mcto player state.
     *
     * @param param
     *            pass the string contains pair key-value using json.
     */
    public static void SetMctoPlayerState(String param) {
        NativeMediaPlayer.SetMctoPlayerState(param);
    }

    /**
     * UnInitializeMctoPlayer is used to un-initialize Mcto player.
     *
     * @return result
     */
    public static int UnInitializeMctoPlayer() {
        return NativeMediaPlayer.UnInitializeMctoPlayer();
    }

    /**
     * UninitializeMctoP2PModule is used to un-initialize MCTO P2P module.
     *
     * @param app_id
     *            application ID.
     */
    public static void UninitializeMctoP2PModule(int app_id) {
        NativeMediaPlayer.UninitializeMctoP2PModule(app_id);
    }

    /**
     * GetPlayerHandler is used to return Mcto player handler.
     *
     * @return result
     */
    @Override
    public IMctoPlayerHandler GetPlayerHandler() {
        // Returns the application's handler, not this object. It is null before Initialize and
        // after Release.
        return mHd;
    }

    @Override
    public synchronized boolean Initialize(MctoPlayerAppInfo app_info, Context context) {
        // The swap must come before super.Initialize so the native side registers this object as
        // the handler. The caller's app_info is changed in place, so a second call with the same
        // app_info keeps the application's handler.
        if (app_info.handler != this) {
            mHd = app_info.handler;
        }
        app_info.handler = this;

        // The head-view sensor is set up for every platform value except 3 and 8. On those,
        // mSensor stays null and every sensor step is skipped.
        if (this.platform != 3 && this.platform != 8) {
            mSensor = Sensor.getInstance();
            mSensor.initialize(context);
        }

        return super.Initialize(app_info, context);
    }

    @Override
    public synchronized String InvokeMctoPlayerCommand(int command, String params) throws MctoPlayerInvalidException {
        // For command 2008, bad JSON or a missing "enabled" key is only logged. The command is
        // still forwarded unchanged.
        if (command == 2008) {
            try {
                new JSONObject(params).getInt("enabled");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.InvokeMctoPlayerCommand(command, params);
    }

    /**
     * Player callback event.
     *
     * @param event_id event ID
     * @param info event information.
     */
    @Override
    public void OnMctoPlayerCallback(int event_id, String info) {
        // Events that arrive while no application handler is set, before Initialize or after
        // Release, are dropped. The same holds for every forwarding callback below.
        if (mHd != null) {
            mHd.OnMctoPlayerCallback(event_id, info);
        }
    }

    @Override
    public void OnAdCallback(int event_id, String info) {
        if (mHd != null) {
            mHd.OnAdCallback(event_id, info);
        }
    }

    @Override
    public void OnAdPrepared() {
        if (mHd != null) {
            mHd.OnAdPrepared();
        }
    }

    @Override
    public void OnError(MctoPlayerError error_info) {
        if (mHd != null) {
            mHd.OnError(error_info);
        }
    }

    @Override
    public void OnLiveStreamCallback(int event_id, String info) {
        if (mHd != null) {
            mHd.OnLiveStreamCallback(event_id, info);
        }
    }

    @Override
    public void OnNotifyStreamState(int stream_type, MctoPlayerMovieSetting movie_setting,
            MctoPlayerMovieSetting new_setting) {
        if (mHd != null) {
            mHd.OnNotifyStreamState(stream_type, movie_setting, new_setting);
        }
    }

    @Override
    public void OnPlayerStateChanged(int state) {
        // Low 16 bits hold the basic state; 128 and 32 stop the sensor
        int basic_state = state & 0xFFFF;
        if (basic_state == 128 || basic_state == 32) {
            if (mSensor != null) {
                mSensor.stopListener(this);
                Log.v("CLog", "Sensor: " + mSensor + " Stop(StateChanged)");
            }
        }

        if (mHd != null) {
            mHd.OnPlayerStateChanged(state);
        }
    }

    @Override
    public void OnPrepared() {
        // If GetVideoInfo throws, the exception is logged and the handler's OnPrepared is not
        // called either.
        try {
            MctoPlayerVideoInfo mvideo_info = GetVideoInfo();
            Log.v("CLog", "OnPrepared: pano_type" + mvideo_info.pano_type + " Sensor: " + mSensor);
            // Head-view tracking starts only for pano_type above 1, and only if Initialize set up
            // a sensor.
            if (mvideo_info.pano_type > 1 && mSensor != null) {
                mSensor.startListener(this);
                Log.v("CLog", "Sensor: " + mSensor + " Start");
            }
            if (mHd != null) {
                mHd.OnPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnSeekSuccess(long seek_pos) {
        if (mHd != null) {
            mHd.OnSeekSuccess(seek_pos);
        }
    }

    @Override
    public void OnTrialWatching(int arg, long first_arg, long second_arg, String params) {
        if (mHd != null) {
            mHd.OnTrialWatching(arg, first_arg, second_arg, params);
        }
    }

    @Override
    public void OnSendPingback(int key, int value) {
        if (mHd != null) {
            mHd.OnSendPingback(key, value);
        }
    }

    @Override
    public void OnVideoSizeChanged(int width, int height, int sarnum, int sarden) {
        if (mHd != null) {
            mHd.OnVideoSizeChanged(width, height, sarnum, sarden);
        }
    }

    @Override
    public void OnWaiting(boolean isBuffering) {
        if (mHd != null) {
            mHd.OnWaiting(isBuffering);
        }
    }

    @Override
    public void OnSnapShot(byte[] data, int alphaBit, int width, int height) {
        if (mHd != null) {
            mHd.OnSnapShot(data, alphaBit, width, height);
        }
    }

    @Override
    public void OnStart() {
        if (mHd != null) {
            mHd.OnStart();
        }
    }

    @Override
    public void OnShowSubtitle(String mstrSubTitle) {
        if (mHd != null) {
            mHd.OnShowSubtitle(mstrSubTitle);
        }
    }

    @Override
    public void OnSubtitleLanguageChanged(int flag) {
        if (mHd != null) {
            mHd.OnSubtitleLanguageChanged(flag);
        }
    }

    @Override
    public synchronized void Release() throws MctoPlayerInvalidException {
        // The sensor is stopped and released first, so head-view updates stop before the native
        // player is released.
        if (mSensor != null) {
            mSensor.stopListener(this);
            Log.v("CLog", "Sensor: " + mSensor + " Stop(release)");
            mSensor.Release();
        }
        super.Release();

        // These are cleared only after super.Release, so callbacks raised during the native
        // release still reach the application.
        mHd = null;
        mSensor = null;
    }

    @Override
    public synchronized void Sleep() throws MctoPlayerInvalidException {
        // Detaches the video window before the player sleeps.
        super.SetWindow(null, 1);
        super.Sleep();
    }

    /**
     * Sends the head-view values to the player as command 2003. For example, headView {0.5, 0.25}
     * gives {"head_view":[0.5,0.25]}. It calls super directly, bypassing this class's synchronized
     * override. Any error drops that one sample after logging it.
     */
    @Override
    public void onSensorDataChanged(SensorData data) {
        try {
            JSONStringer json_stringer = new JSONStringer();
            json_stringer.object().key("head_view").array();
            for (float x : data.headView) {
                json_stringer.value(x);
            }
            json_stringer.endArray().endObject();
            super.InvokeMctoPlayerCommand(2003, json_stringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
