/*
 * Turns each JSON callback string from native code into a call on the IMctoLiveHandler given at
 * construction. The method field selects OnError, OnEpisodeDataReady or OnEpisodeMessage, and the
 * other fields become the arguments. Unknown method names are ignored. A malformed payload or a
 * missing key raises JSONException, which is printed, so no handler method runs.
 */
package com.norvabex.player.livecontroller;

import android.util.Log;

import com.norvabex.player.mctoplayer.MctoPlayerError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听Native层播放相关事件回调，并上报 Java层
 * <p>
 * Listen to Native playback-related event callbacks, and report the Java layer
 */

public class LiveControllerHandlerBridge {
    /**
     * The handler must be non-null, since it is called without a check for every recognised event.
     */
    public LiveControllerHandlerBridge(IMctoLiveHandler handler) {
        livecontroller_handler = handler;
    }

    public void OnNativeCallback(String parameter) {
        Log.v("OnNativeCallback ", parameter);

        try {
            JSONObject jObject = new JSONObject(parameter);
            String method = jObject.getString("method");

            if (method.equals("OnError")) {
                // An error event needs all four keys; if any is missing, getInt or getString
                // throws before OnError is called.
                MctoPlayerError error = new MctoPlayerError();
                error.business = jObject.getInt("business");
                error.extend_info = jObject.getString("extend_info");
                error.type = jObject.getInt("type");
                error.details = jObject.getString("details");
                livecontroller_handler.OnError(error);
            } else if (method.equals("OnEpisodeDataReady")) {
                boolean can_play = jObject.getBoolean("can_play");
                long start_play_time = jObject.getLong("start_play_time");
                long program_start_time = jObject.getLong("program_start_time");
                // The end time is read from the key spelled proram_end_time, so the native payload
                // must use that exact key.
                long proram_end_time = jObject.getLong("proram_end_time");
                String vrs_vd_data = jObject.getString("vrs_vd_data");
                livecontroller_handler.OnEpisodeDataReady(can_play, start_play_time, program_start_time, proram_end_time, vrs_vd_data);
            } else if (method.equals("OnEpisodeMessage")) {
                String jsonData = jObject.getString("data");
                livecontroller_handler.OnEpisodeMessage(jsonData);
            }
        } catch (JSONException ex) {
            System.out.println("Jsons parse error !");
            ex.printStackTrace();
        }
    }


    private IMctoLiveHandler livecontroller_handler;
}
