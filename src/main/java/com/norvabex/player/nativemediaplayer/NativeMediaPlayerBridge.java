/*
 * Implements IMctoPlayer by turning each player call into a numbered native request: arguments are
 * packed into a JSON string and passed through InvokeMethod to NativeInvokeMethod with an integer
 * method code. Any reply string is parsed back into the player's value objects. Initialize must
 * run first: it wraps the app's handler and optional data listener, sends the settings JSON to
 * native init and, on success, registers a headset-plug receiver and sends the first output route.
 * The headset flag, the context and the receiver are state shared between Start, the receiver,
 * Initialize and Release. Errors while building JSON or calling native code are printed and become
 * empty strings, which the getters map to fixed defaults.
 */
package com.norvabex.player.nativemediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.norvabex.player.mctoplayer.IMctoPlayer;
import com.norvabex.player.mctoplayer.IMctoPlayerHandler;
import com.norvabex.player.mctoplayer.MctoPlayerAppInfo;
import com.norvabex.player.mctoplayer.MctoPlayerAudioTrackLanguage;
import com.norvabex.player.mctoplayer.MctoPlayerError;
import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerUserInfo;
import com.norvabex.player.mctoplayer.MctoPlayerUtils;
import com.norvabex.player.mctoplayer.MctoPlayerVideoInfo;
import com.norvabex.player.mctoplayer.MctoPlayerVideostream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance wraps one native player handle, given at construction and sent with every native
 * call made here.
 */
public class NativeMediaPlayerBridge implements IMctoPlayer {
    /**
     * Set only in the constructor and passed to both native entry points; InitMediaPlayer and
     * InvokeMethod read this field rather than their own handle arguments.
     */
    private long native_media_player_object;
    /**
     * Built in Initialize from app_info.handler and handed to native init together with the data
     * listener bridge.
     */
    private NativeMediaPlayerCallbackBridge native_player_handler_bridge;
    /**
     * Stays null when app_info has no data_listener, and native init then receives null for it.
     */
    private NativeMediaPlayerDataListenerBridge native_player_datalistener_bridge;

    /**
     * Set by a successful Initialize. Release and a later Initialize unregister it through ctx_,
     * so it is only unregistered while ctx_ is also non-null.
     */
    private BroadcastReceiver headsetPlugReceiver_ = null;
    /**
     * Last known output route. It is set true by a plug broadcast with state 1 or by a wired
     * headset seen in Initialize, and Start reads it to pick the end point.
     */
    private boolean headset_connected_ = false;
    /**
     * The context the receiver was registered on, kept so the same context can unregister it.
     */
    private Context ctx_ = null;
    /**
     * Fetched in Initialize and used there once to read the current wired-headset state.
     */
    private AudioManager  audio_manager_ = null;

    public NativeMediaPlayerBridge(long native_media_player_obj) {
        native_media_player_object = native_media_player_obj;

        Log.v("CLog", "NativeMediaPlayerBridge=" + native_media_player_obj);
    }

    /**
     * Unregisters the headset receiver when one is registered, and sends no native request. The
     * finally block clears the context and audio manager even if unregistering throws.
     */
    @Override
    public void Release() {
        try {
            if (headsetPlugReceiver_!=null && ctx_!=null) {
                try {
                    ctx_.unregisterReceiver(headsetPlugReceiver_);
                    headsetPlugReceiver_ = null;
                }catch(Throwable e) {
                    e.printStackTrace();
                }
            }
        }finally{
            audio_manager_ = null;
            ctx_           = null;
        }
    }

    /**
     * Serializes the movie parameters into one JSON object and sends it as request 7. Bitstream
     * fields go under dotted keys such as "bitstream.bitstream" inside player_movie_setting, with
     * audiotrack_lang nested in that same object. Booleans are sent as 1 or 0.
     */
    @Override
    public void PrepareMovie(MctoPlayerMovieParams movie_params_info) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            JSONObject bitstream  = new JSONObject();
            // movie_params_info, its player_movie_setting, bitstream and audiotrack_lang must be
            // non-null, because only JSONException is caught here.
            bitstream.put("bitstream.bitstream", movie_params_info.player_movie_setting.bitstream.bitstream);
            bitstream.put("bitstream.hdr_type",  movie_params_info.player_movie_setting.bitstream.hdr_type);
            bitstream.put("bitstream.extend_info", movie_params_info.player_movie_setting.bitstream.extend_info);

            JSONObject audiotrack_lang  = new JSONObject();
            audiotrack_lang.put("lang", movie_params_info.player_movie_setting.audiotrack_lang.lang);
            audiotrack_lang.put("type", movie_params_info.player_movie_setting.audiotrack_lang.type);
            audiotrack_lang.put("channel_type", movie_params_info.player_movie_setting.audiotrack_lang.channel_type);
            audiotrack_lang.put("extend_info", movie_params_info.player_movie_setting.audiotrack_lang.extend_info);
            bitstream.put("audiotrack_lang", audiotrack_lang);
            jsonobject.put("player_movie_setting", bitstream);

            jsonobject.put("type",          movie_params_info.type);
            jsonobject.put("filename",      movie_params_info.filename);
            jsonobject.put("tvid",          movie_params_info.tvid);
            jsonobject.put("vid",           movie_params_info.vid);
            jsonobject.put("cupid_vvid",    movie_params_info.cupid_vvid);
            jsonobject.put("is_charge",     movie_params_info.is_charge ? 1 : 0);
            jsonobject.put("start_time",    movie_params_info.start_time);
            jsonobject.put("is_video_offline",  movie_params_info.is_video_offline ? 1 : 0);
            jsonobject.put("vrs_param",         movie_params_info.vrs_param);
            jsonobject.put("vrs_vd_data",       movie_params_info.vrs_vd_data);
            jsonobject.put("extend_info",       movie_params_info.extend_info);

            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent even when building failed; in that case the argument is an empty string rather than
        // "{}".
        InvokeMethod(7, extra_str);
    }

    @Override
    public void SetNextMovie(MctoPlayerMovieParams movie_params_info) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("type",          movie_params_info.type);
            jsonobject.put("filename",      movie_params_info.filename);
            jsonobject.put("tvid",          movie_params_info.tvid);
            jsonobject.put("vid",           movie_params_info.vid);
            jsonobject.put("cupid_vvid",    movie_params_info.cupid_vvid);
            jsonobject.put("is_charge",     movie_params_info.is_charge ? 1 : 0);
            jsonobject.put("start_time",    movie_params_info.start_time);
            jsonobject.put("is_video_offline",  movie_params_info.is_video_offline ? 1 : 0);
            jsonobject.put("vrs_param",         movie_params_info.vrs_param);
            jsonobject.put("vrs_vd_data",       movie_params_info.vrs_vd_data);
            jsonobject.put("extend_info",       movie_params_info.extend_info);

            JSONObject bitstream  = new JSONObject();
            bitstream.put("bitstream.bitstream", movie_params_info.player_movie_setting.bitstream.bitstream);
            bitstream.put("bitstream.hdr_type",  movie_params_info.player_movie_setting.bitstream.hdr_type);
            bitstream.put("bitstream.extend_info", movie_params_info.player_movie_setting.bitstream.extend_info);

            JSONObject audiotrack_lang  = new JSONObject();
            audiotrack_lang.put("lang", movie_params_info.player_movie_setting.audiotrack_lang.lang);
            audiotrack_lang.put("type", movie_params_info.player_movie_setting.audiotrack_lang.type);
            audiotrack_lang.put("channel_type", movie_params_info.player_movie_setting.audiotrack_lang.channel_type);
            audiotrack_lang.put("extend_info", movie_params_info.player_movie_setting.audiotrack_lang.extend_info);
            bitstream.put("audiotrack_lang", audiotrack_lang);

            jsonobject.put("player_movie_setting", bitstream);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(11, extra_str);
    }


    /**
     * Before sending request 21, re-applies the output route from headset_connected_ and the
     * post-processing switch, so both are set each time playback starts.
     */
    @Override
    public void Start() {
        // When no headset is known, the speaker is chosen: _SetEndPoint(true) sends speaker 1, and
        // a connected headset sends speaker 0.
        if(!headset_connected_) {
            // Speaker
            _SetEndPoint(true);
        }else {
            // Headset
            _SetEndPoint(false);
        }

        // When NativeMediaPlayer.platform is 3, the switch is always sent off; on any other
        // platform it follows the support check in MctoPlayerUtils.
        _SetDapOn(NativeMediaPlayer.platform != 3 ? MctoPlayerUtils.IsDolbyAudioPostprocessingSupported() : false);

        // An empty JSON object is the argument for every request here that takes no parameters.
        InvokeMethod(21, "{}");
    }

    @Override
    public void Stop() {
        InvokeMethod(24, "{}");
    }

    @Override
    public void Pause() {
        InvokeMethod(22, "{}");
    }

    @Override
    public void Resume() {
        InvokeMethod(23, "{}");
    }

    @Override
    public void Retry() {
        InvokeMethod(41, "{}");
    }

    @Override
    public void Sleep() {
        InvokeMethod(44, "{}");
    }

    @Override
    public void Wakeup() {
        InvokeMethod(45, "{}");
    }

    @Override
    public void PauseLoad() {
        // PauseLoad uses 47 and ResumeLoad uses 46; the codes do not follow method order, so check
        // each one on its own when editing.
        InvokeMethod(47, "{}");
    }

    @Override
    public void ResumeLoad() {
        InvokeMethod(46, "{}");
    }

    /**
     * The target position is sent unchanged as "msec" with request 26; no range check is done on
     * this side.
     */
    @Override
    public void SeekTo(long msec) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("msec", msec);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(26, extra_str);
    }

    /**
     * Ignores both arguments and makes no native request.
     */
    @Override
    public void SetWindow(Object window, int window_width) {
    }

    /**
     * The scale goes out as "value" with request 33, and GetVideoScale reads the same key back
     * from request 34.
     */
    @Override
    public void SetVideoScale(int scl) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("value", scl);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(33, extra_str);
    }

    @Override
    public void SetVideoRect(int x, int y, int width, int height){
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("x", x);
            jsonobject.put("y", y);
            jsonobject.put("width", width);
            jsonobject.put("height", height);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(35, extra_str);
    }

    /**
     * Uses the same "value" key as SetVideoScale, but with request 36.
     */
    @Override
    public void Zoom(int value) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("value", value);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(36, extra_str);
    }

    /**
     * The mute flag is sent as 1 or 0 under "mute" with request 32.
     */
    @Override
    public void SetMute(boolean mute) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("mute", mute ? 1 : 0);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(32, extra_str);
    }

    /**
     * Either argument may be null, and its keys are then left out, so two nulls send "{}" with
     * request 28. The video bitstream goes under "bs" and its extend_info under video_extend_info,
     * so it does not clash with the audio extend_info key.
     */
    @Override
    public void SwitchStream(MctoPlayerVideostream vs, MctoPlayerAudioTrackLanguage atl) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            if (vs != null) {
                jsonobject.put("bs",  vs.bitstream);
                jsonobject.put("hdr_type",  vs.hdr_type);
                // JSONObject.put with a null value removes the key instead of storing it. Null is
                // therefore replaced with "" on the caller's own object, and the caller sees that
                // change.
                if(vs.extend_info == null) {
                    vs.extend_info = "";
                }
                jsonobject.put("video_extend_info",  vs.extend_info);
            }

            if (atl != null) {
                jsonobject.put("lang",  atl.lang);
                jsonobject.put("type",  atl.type);
                jsonobject.put("channel_type",  atl.channel_type);
                if(atl.extend_info == null) {
                    atl.extend_info = "";
                }
                jsonobject.put("extend_info",  atl.extend_info);
            }

            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(28, extra_str);
    }

    /**
     * The subtitle language code goes out unchanged as "lang" with request 37.
     */
    @Override
    public void SwitchSubtitle(int lang) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("lang",  lang);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(37, extra_str);
    }

    /**
     * Left and right volumes are sent separately with request 54, and no range is enforced here.
     */
    @Override
    public void SetVolume(int left, int right) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("left",  left);
			jsonobject.put("right", right);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(54, extra_str);
    }

    /**
     * Each flag is sent as 1 or 0 with request 30.
     */
    @Override
    public void SkipTitleAndTail(boolean title, boolean tail) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("title",  title ? 1 : 0 );
            jsonobject.put("tail",  tail ? 1 : 0);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(30, extra_str);
    }

    /**
     * Sends the user fields as JSON with request 5. user_info must be non-null, because only
     * JSONException is caught.
     */
    @Override
    public void Login(MctoPlayerUserInfo user_info) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("user_type",  user_info.user_type);
            jsonobject.put("passport_cookie", user_info.passport_cookie);
            jsonobject.put("passport_id", user_info.passport_id);
            jsonobject.put("user_mail", user_info.user_mail);
            jsonobject.put("extend_info", user_info.extend_info);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InvokeMethod(5, extra_str);
    }

    @Override
    public void Logout() {
        InvokeMethod(6, "{}");
    }

    /**
     * Returns 0 without any native request; the arguments are unused.
     */
    @Override
    public int SetEnhance(boolean enhance_on, int enhance_rang, int enhance_step) {
        return 0;
    }

    @Override
    public void SetEnhanceParam(int param){
    }

    /**
     * The path is passed as raw text with request 55, not wrapped in JSON as the other requests
     * are.
     */
    @Override
    public void SnapShot(String path) {
        InvokeMethod(55, path);
    }

    @Override
    public long GetNativePlayerID() {
        // Returns 0, not native_media_player_object.
        return 0L;
    }

    /**
     * Return player callback handler
     * @return {@link IMctoPlayerHandler}
     */
    @Override
    public IMctoPlayerHandler GetPlayerHandler() {
        // Returns null; the handler given to Initialize is held only inside
        // native_player_handler_bridge.
        return null;
    }

    /**
     * Request 13 replies with {"size": n, "streams": [...]}, and each entry needs lang, type,
     * channel_type and extend_info. The array length comes from "size" and is filled by index from
     * "streams". The method returns null when the reply is empty or any key is missing or has the
     * wrong type.
     */
    @Override
    public MctoPlayerAudioTrackLanguage[] GetAudioTracks() {
        String extra_str  = InvokeMethod(13, "{}");

        if (!extra_str.isEmpty()) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);

                int size = jsonobject.getInt("size");

                MctoPlayerAudioTrackLanguage[] stream_audio = new MctoPlayerAudioTrackLanguage[size];
                // "streams" is only read when size > 0, so a reply of {"size":0} without a streams
                // key still yields an empty array rather than null.
                if(size > 0) {
                    JSONArray audio_array = jsonobject.getJSONArray("streams");
                    for (int i = 0; i < audio_array.length(); i++) {
                        MctoPlayerAudioTrackLanguage audio_stream_;
                        JSONObject jsonObject_audiotrack_stream = audio_array.getJSONObject(i);
                        audio_stream_ = new MctoPlayerAudioTrackLanguage();
                        audio_stream_.lang = jsonObject_audiotrack_stream.getInt("lang");
                        audio_stream_.type = jsonObject_audiotrack_stream.getInt("type");
                        audio_stream_.channel_type = jsonObject_audiotrack_stream.getInt("channel_type");
                        audio_stream_.extend_info = jsonObject_audiotrack_stream.getString("extend_info");
                        stream_audio[i] = audio_stream_;
                    }
                }

                return  stream_audio;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Sends the chosen audio track with request 12 and parses the reply as GetAudioTracks does.
     * Each stream's bitstream comes from the key "stream", not "bs". audio_lang must be non-null.
     */
    @Override
    public MctoPlayerVideostream[] GetBitStreams(MctoPlayerAudioTrackLanguage audio_lang) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("lang",  audio_lang.lang);
            jsonobject.put("type",  audio_lang.type);
            jsonobject.put("channel_type",  audio_lang.channel_type);
            jsonobject.put("extend_info",  audio_lang.extend_info);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // If building the argument failed, an empty string is still sent.
        String result_str  = InvokeMethod(12, extra_str);
        if (!result_str.isEmpty()) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(result_str);

                int size = jsonobject.getInt("size");

                MctoPlayerVideostream[] stream_video = new MctoPlayerVideostream[size];
                if(size > 0) {
                    JSONArray videos_array = jsonobject.getJSONArray("streams");
                    for (int i = 0; i < videos_array.length(); i++) {
                        MctoPlayerVideostream video_stream_;
                        JSONObject jsonObject_video_stream = videos_array.getJSONObject(i);
                        video_stream_ = new MctoPlayerVideostream();
                        video_stream_.bitstream = jsonObject_video_stream.getInt("stream");
                        video_stream_.hdr_type = jsonObject_video_stream.getInt("hdr_type");
                        video_stream_.extend_info = jsonObject_video_stream.getString("extend_info");
                        stream_video[i] = video_stream_;
                    }
                }

                return  stream_video;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return null;
    }

    /**
     * Unlike the list getters, this falls back to a new default MctoPlayerAudioTrackLanguage
     * instead of null when the reply is empty or cannot be parsed.
     */
    @Override
    public MctoPlayerAudioTrackLanguage GetCurrentAudioTrack() {
        String extra_str  = InvokeMethod(16, "{}");

        if(!extra_str.isEmpty()) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);
                MctoPlayerAudioTrackLanguage audiotrack_lang = new MctoPlayerAudioTrackLanguage();
                audiotrack_lang.lang = jsonobject.getInt("lang");
                audiotrack_lang.type = jsonobject.getInt("type");
                audiotrack_lang.channel_type = jsonobject.getInt("channel_type");
                audiotrack_lang.extend_info = jsonobject.getString("extend_info");
                return audiotrack_lang;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new MctoPlayerAudioTrackLanguage();
    }

    /**
     * Request 14 replies with size and a langs array of objects, each holding lang, and only the
     * ints are kept. For example, {"size":2,"langs":[{"lang":1},{"lang":3}]} gives [1, 3].
     */
    @Override
    public  int [] GetSubtitleLanguages() {
        String extra_str  = InvokeMethod(14, "{}");

        if (!extra_str.isEmpty()) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);

                int size = jsonobject.getInt("size");
                int[] lang_result = new int[size];
                // Unlike the other list getters, langs is read before size is checked, so a reply
                // without langs gives null even when size is 0.
                JSONArray array = jsonobject.getJSONArray("langs");
                if(size > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        lang_result[i] = jsonObj.getInt("lang");
                    }
                }

                return  lang_result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads the key "subtitlelanguage" from request 15, and falls back to 0 when the reply is
     * empty or bad.
     */
    @Override
    public  int GetCurrentSubtitleLanguage() {
        String extra_str  = InvokeMethod(15, "{}");
        if (!extra_str.isEmpty()) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);

                return  jsonobject.getInt("subtitlelanguage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Reads "bs" from request 17; an empty or bad reply gives 2, not 0.
     */
    @Override
    public  int GetCurrentBitStream() {
        String extra_str  = InvokeMethod(17, "{}");
        if (!extra_str.isEmpty()) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);

                return  jsonobject.getInt("bs");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 2;
    }

    /**
     * Reads "state" from request 38, falling back to 0.
     */
    @Override
    public int GetState() {
        String extra_str  = InvokeMethod(38, "{}");
        if (!extra_str.isEmpty()) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);

                return jsonobject.getInt("state");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Has two different fallbacks: an empty reply gives 2, while a reply that fails to parse gives
     * 0.
     */
    @Override
    public  int GetEndStateReason() {
        String extra_str  = InvokeMethod(39, "{}");
        if (!extra_str.isEmpty()) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);

                return jsonobject.getInt("end_state_reason");
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 2;
    }

    /**
     * Reads "duration" as a long from request 18, falling back to 0.
     */
    @Override
    public  long GetDuration() {
        String extra_str  = InvokeMethod(18, "{}");
        if (!extra_str.isEmpty()) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);

                return jsonobject.getLong("duration");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Reads "time" as a long from request 19, falling back to 0.
     */
    @Override
    public  long GetTime() {
        String extra_str  = InvokeMethod(19, "{}");
        if (!extra_str.isEmpty()){
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);
                return  jsonobject.getLong("time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Reads "buffer_length" from request 20, falling back to 0.
     */
    @Override
    public  int GetBufferLength(){
        String extra_str  = InvokeMethod(20, "{}");
        if (!extra_str.isEmpty()){
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);
                return  jsonobject.getInt("buffer_length");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Defaults to true on an empty or bad reply, and a good reply gives true only when waiting is
     * exactly 1. For example, {"waiting":0} gives false, {"waiting":2} gives false and "" gives
     * true.
     */
    @Override
    public boolean GetWaiting() {
        String extra_str  = InvokeMethod(53, "{}");
        if (!extra_str.isEmpty()){
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);
                return  jsonobject.getInt("waiting") == 1;
            } catch (JSONException e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Reads "value" from request 34, falling back to 0.
     */
    @Override
    public int GetVideoScale() {
        String extra_str  = InvokeMethod(34, "{}");

        if (!extra_str.isEmpty()){
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);
                return  jsonobject.getInt("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Reads "ad_count_down" from request 43. Empty and bad replies both give 0, and the parse
     * error is not printed.
     */
    @Override
    public int GetADCountDown(){
        String extra_str  = InvokeMethod(43, "{}");
        if (!extra_str.isEmpty()){
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);
                return  jsonobject.getInt("ad_count_down");
            } catch (JSONException e) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Needs all four keys from request 42. On an empty or partial reply it returns a default
     * MctoPlayerError, never null, and prints nothing.
     */
    @Override
    public MctoPlayerError GetErrorCode(){
        String extra_str  = InvokeMethod(42, "{}");
        if (!extra_str.isEmpty()){
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);
                MctoPlayerError errorinfo = new MctoPlayerError();
                errorinfo.business = jsonobject.getInt("business");
                errorinfo.type = jsonobject.getInt("type");
                errorinfo.details = jsonobject.getString("details");
                errorinfo.extend_info = jsonobject.getString("extend_info");

                return  errorinfo;
            } catch (JSONException e) {
                return new MctoPlayerError();
            }
        }

        return new MctoPlayerError();
    }

    /**
     * Wraps command and params as {"command":..,"params":..}, with params stored as a JSON string
     * value rather than a nested object. Returns the raw reply of request 49 unparsed, or "" when
     * the native call failed.
     */
    @Override
    public String InvokeAdCommand(int command, String params) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("command",  command);
            jsonobject.put("params",  params);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result_str  = InvokeMethod(49, extra_str);
        return result_str;
    }

    /**
     * Works the same way through request 50. For example, _SetEndPoint(true) sends
     * {"command":2007,"params":"{\"speaker\":1}"}, with the inner quotes escaped by JSONObject.
     */
    @Override
    public String InvokeMctoPlayerCommand(int command, String params) {
        String extra_str = "";
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("command",  command);
            jsonobject.put("params",  params);
            extra_str  = jsonobject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result_str  = InvokeMethod(50, extra_str);
        return result_str;
    }

    /**
     * Starts from a default object and fills it field by field from request 9. If a key is
     * missing, parsing stops there, so fields already set keep their values and the rest stay
     * default. The result is never null.
     */
    @Override
    public MctoPlayerVideoInfo GetVideoInfo() {
        String extra_str  = InvokeMethod(9, "{}");

        MctoPlayerVideoInfo player_video_info = new MctoPlayerVideoInfo();
        if (!extra_str.isEmpty()){
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(extra_str);
                player_video_info.valid = jsonobject.getBoolean("valid");
                player_video_info.tvid  = jsonobject.getString("tvid");
                player_video_info.albumid  = jsonobject.getString("albumid");
                player_video_info.bitstream  = jsonobject.getInt("bitstream");
                player_video_info.has_audio  = jsonobject.getBoolean("has_audio");
                player_video_info.hw_acc  = jsonobject.getBoolean("hw_acc");
                player_video_info.height  = jsonobject.getInt("height");
                player_video_info.width  = jsonobject.getInt("width");
                player_video_info.frame_rate  = jsonobject.getInt("frame_rate");
                player_video_info.dropped_frames  = jsonobject.getInt("dropped_frames");
                player_video_info.average_speed  = jsonobject.getInt("average_speed");
                player_video_info.speed  = jsonobject.getInt("speed");
                player_video_info.video_codec  = jsonobject.getString("video_codec");
                player_video_info.audio_codec  = jsonobject.getString("audio_codec");
                player_video_info.total_play_time  = jsonobject.getInt("total_play_time");
                player_video_info.total_current_movie_play_time  = jsonobject.getInt("total_current_movie_play_time");
                player_video_info.title_time  = jsonobject.getInt("title_time");
                player_video_info.trailer_time  = jsonobject.getInt("trailer_time");
                player_video_info.dimension_type  = jsonobject.getInt("dimension_type");
                player_video_info.pano_type  = jsonobject.getInt("pano_type");
                player_video_info.stream_type  = jsonobject.getInt("stream_type");
                player_video_info.vr_render_type  = jsonobject.getInt("vr_render_type");
                player_video_info.extend_info  = jsonobject.getString("extend_info");
                player_video_info.video_size  = jsonobject.getLong("video_size");
                player_video_info.audio_size  = jsonobject.getLong("audio_size");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return  player_video_info;
    }

    @Override
    public  String GetMovieJSON() {
        // Returns the raw reply of request 8 without parsing, or "" when the native call failed.
        return InvokeMethod(8, "{}");
    }

    /**
     * Must run before other calls. It builds the callback bridges and sends the settings and
     * extend_info to native init. Only after init succeeds does it re-register the headset
     * receiver and send the first output route.
     */
    @Override
    public boolean Initialize(MctoPlayerAppInfo app_info, Context ctx) {
        // app_info must be non-null, and its handler is wrapped whether or not it is null.
        native_player_handler_bridge = new NativeMediaPlayerCallbackBridge(app_info.handler);
        native_player_datalistener_bridge = null;
        Log.v("CLog", "NativeMediaPlayerBridge Initialize: "+"data_listener == null");
        if(app_info.data_listener != null){
            Log.v("CLog", "NativeMediaPlayerBridge Initialize: "+"data_listener == null come here");
            native_player_datalistener_bridge = new NativeMediaPlayerDataListenerBridge(app_info.data_listener);
        }

        JSONObject jsonobject = new JSONObject();
        // Fetched before native init and kept even if init fails.
        audio_manager_ = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        try {
            {
                //Settings
                JSONObject settings  = new JSONObject();

                // With null settings, an empty settings object is still sent, so the key is always
                // present.
                if(app_info.settings != null) {
                    settings.put("preload_offset_endtime", app_info.settings.preload_offset_endtime);
                    settings.put("skip_titles", app_info.settings.skip_titles ? 1 : 0);
                    settings.put("skip_trailer", app_info.settings.skip_trailer ? 1 : 0);
                    settings.put("mute", app_info.settings.mute ? 1 : 0);
                    settings.put("adaptive_bitstream", app_info.settings.adaptive_bitstream ? 1 : 0);
                    settings.put("bs_lowest", app_info.settings.bs_lowest);
                    settings.put("bs_highest", app_info.settings.bs_highest);
                    settings.put("scale", app_info.settings.scale);
                    settings.put("subtitle_lang", app_info.settings.subtitle_lang);
                    settings.put("decoder_type", app_info.settings.decoder_type);
                    settings.put("subtitle_render", app_info.settings.subtitle_render);
                    settings.put("extend_info", app_info.settings.extend_info);
                }

                jsonobject.put("settings", settings);
            }

            jsonobject.put("extend_info",  app_info.extend_info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, the keys added before it are still sent.
        String extra_str  = jsonobject.toString();

        boolean result = InitMediaPlayer(native_media_player_object, extra_str, native_player_handler_bridge, native_player_datalistener_bridge);
        // When native init fails, the receiver of an earlier call is unregistered, nothing new is
        // registered and false is returned. The audio manager fetched above is kept.
        if (!result) {
            if (headsetPlugReceiver_ != null && ctx_ != null) {
                ctx_.unregisterReceiver(headsetPlugReceiver_);
            }
            headsetPlugReceiver_ = null;
            ctx_ = null;
            return result;
        }

        try {
            // A repeated Initialize first drops the previous call's receiver, so at most one
            // receiver from this object is registered.
            if (headsetPlugReceiver_ != null && ctx_ != null) {
                ctx_.unregisterReceiver(headsetPlugReceiver_);
                headsetPlugReceiver_ = null;
            }

            // Runs on each plug broadcast: state 0 (unplugged) selects the speaker and state 1
            // (plugged) selects the headset. Any other value leaves the flag and the route
            // unchanged.
            headsetPlugReceiver_ = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Without this check, getIntExtra would return its default 0 for a missing
                    // extra, which would be read as unplugged.
                    if (intent.hasExtra("state")) {
                        if (intent.getIntExtra("state", 0) == 0) {
                            // Speaker
                            headset_connected_ = false;
                            _SetEndPoint(true);
                        } else if (intent.getIntExtra("state", 0) == 1) {
                            // Headset
                            headset_connected_ = true;
                            _SetEndPoint(false);
                        }
                    }
                }
            };

            IntentFilter headsetfilter = new IntentFilter();
            headsetfilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // ctx_ is set only after registration succeeds. If registering throws, ctx_ stays
            // null, and Release and a later Initialize do not try to unregister.
            ctx.registerReceiver(headsetPlugReceiver_, headsetfilter);
            ctx_ = ctx;
        }catch(Throwable e) {
            e.printStackTrace();
        }

        // audio_manager_
        if(audio_manager_ == null){
            Log.e("CLog", "AudioManager null");
        }else{
            // Sets the starting route from the current wired-headset state, so headset_connected_
            // and the native side agree before any broadcast arrives.
            if (audio_manager_.isWiredHeadsetOn()) {
                headset_connected_ = true;
                _SetEndPoint(false);
                Log.d("CLog", "AudioManager SetEndPoint: "+"Speaker false");
            }else{
                headset_connected_ = false;
                _SetEndPoint(true);
                Log.d("CLog", "AudioManager SetEndPoint: "+"Speaker true");
            }
        }
        // Always true here, since the failure case returned earlier.
        return result;
    }

    /**
     * Initializes the native player; the handle argument is ignored in favour of the stored one.
     */
    public boolean InitMediaPlayer(long native_media_player_obj, String arg, NativeMediaPlayerCallbackBridge native_player_handler_bridge, NativeMediaPlayerDataListenerBridge native_player_datalistener_bridge){
        boolean result = false;
        try {
            // Any Throwable from the native call, such as an UnsatisfiedLinkError, is printed and
            // reported as false.
            result = native_InitMediaPlayer(native_media_player_object, arg, native_player_handler_bridge, native_player_datalistener_bridge);
        }catch(Throwable e){
            e.printStackTrace();
        }

        return result;
    }

    private native boolean native_InitMediaPlayer(long native_media_player_obj, String arg, NativeMediaPlayerCallbackBridge native_player_handler_bridge, NativeMediaPlayerDataListenerBridge native_player_datalistener_bridge);

    /**
     * The single gateway for native requests: it passes the stored handle, the method code and the
     * argument. Any Throwable becomes "", which every getter treats as no answer.
     */
    private String InvokeMethod(int invoke_method, String arg) {
        String result_str = "";
        try {
            result_str  = NativeInvokeMethod(native_media_player_object, invoke_method, arg);
        }catch(Throwable e){
            e.printStackTrace();
            result_str = "";
        }

        return result_str;
    }

    private native String NativeInvokeMethod(long native_media_player_obj, int invoke_method, String arg);

    /**
     * The answer is read as a plain decimal number, not as JSON: "1" gives true, any other number
     * gives false. An empty answer, such as after a failed native call, also gives false.
     */
    public boolean IsCalledInPlayerThread() {
        String result_str = "{}";
        result_str  = InvokeMethod(1000, "{}");
        Long native_player_thread_th;
        try {
            native_player_thread_th = Long.parseLong(result_str);
        } catch (NumberFormatException e) {
            return false;
        }
        long player_thread_th = native_player_thread_th;
        return 1L == player_thread_th;
    }

    /**
     * true means speaker and sends {"speaker":1} through command 2007, while false sends
     * {"speaker":0}. Start, the plug receiver and Initialize call it.
     */
    private void _SetEndPoint(boolean arg) {
        String arg_str = "{}";
        if(!arg) {
            arg_str = "{\"speaker\":0}";
        }else {
            arg_str = "{\"speaker\":1}";
        }

        InvokeMctoPlayerCommand(2007, arg_str);
    }

    /**
     * Sends {"enable":1} or {"enable":0} through command 2006; only Start calls it.
     */
    private void _SetDapOn(boolean dapon) {
        String arg_str = "{}";
        if(!dapon) {
            arg_str = "{\"enable\":0}";
        }else {
            arg_str = "{\"enable\":1}";
        }
        InvokeMctoPlayerCommand(2006, arg_str);
    }
}
