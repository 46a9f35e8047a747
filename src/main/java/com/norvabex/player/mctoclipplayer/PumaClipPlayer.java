/*
 * Wraps a native clip player behind IMctoClipPlayer, addressed by the long handle that the private
 * constructor gets from native code. Initialize wraps the caller's handler in a bridge and hands
 * it to native init once. After that, PrepareClipMovie, Stop and Release each become one
 * InvokeMethod call, which sends a method id plus a JSON string to the same handle. All public
 * instance methods are synchronized on the player, so those calls never interleave. The handle is
 * freed only by the static DestoryMctoClipPlayer, not by Release.
 */
package com.norvabex.player.mctoclipplayer;

import android.util.Log;

import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;

import org.json.JSONException;
import org.json.JSONStringer;

public class PumaClipPlayer implements IMctoClipPlayer{
	@Override
	public synchronized boolean Initialize(IMctoClipPlayerHandler player_handler) {
		// The flag keeps initialization to one native call; a failed init leaves it false, so the
		// next call retries with a new bridge.
		if(!this.clip_player_initialized_){
			this.clip_player_handler = new PumaClipPlayerHandlerBridge(player_handler);
			this.clip_player_initialized_ = native_InitMctoClipPlayer(this.clip_player_instance,
					this.clip_player_handler);
		}
		return this.clip_player_initialized_;
	}

	@Override
	public synchronized void PrepareClipMovie(MctoPlayerMovieParams movie_params,
			int start_position_seconds, int step_seconds)
					throws MctoClipPlayerInvalidException {
		JSONStringer json_string_finial_memo = new JSONStringer();
		try {
			// Movie params are turned into a string first, so they land as a JSON string value,
			// not a nested object, e.g.
			// {"movie_params":"{\"type\":...}","duration":30,"interval":5}.
			String movie_params_json = this.MakeMctoPlayerMovieParamsJson(movie_params).toString();
			// start_position_seconds is written under the key "duration" and step_seconds under
			// "interval".
			json_string_finial_memo = json_string_finial_memo.object()
					.key("movie_params").value(movie_params_json)
					.key("duration").value(start_position_seconds)
					.key("interval").value(step_seconds)
					.endObject();

			String json_string_finial = json_string_finial_memo.toString();
			if(!json_string_finial.isEmpty()){
				this.InvokeMethod(kMctoClipPlayerMethodMethodId_SetMovie, json_string_finial);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void Stop()
			throws MctoClipPlayerInvalidException {
		this.InvokeMethod(kMctoClipPlayerMethodMethodId_Stop, "");
	}

	@Override
	public synchronized void Release()
			throws MctoClipPlayerInvalidException {
		this.InvokeMethod(kMctoClipPlayerMethodMethodId_Release, "");
		// Clearing the flag lets a later Initialize bind a fresh bridge; the native handle itself
		// stays in clip_player_instance.
		this.clip_player_initialized_ = false;
	}

	public static IMctoClipPlayer CreateMctoClipPlayer(){
		return new PumaClipPlayer();
	}

	/**
	 * The cast throws ClassCastException for any other IMctoClipPlayer implementation, and the
	 * Java object keeps its now-destroyed handle value.
	 */
	public static void DestoryMctoClipPlayer(IMctoClipPlayer player){
		PumaClipPlayer clip_puma_player = (PumaClipPlayer)player;
		PumaClipPlayer.native_DestoryMctoClipPlayer(clip_puma_player.clip_player_instance);
	}

	private PumaClipPlayer(){
		this.clip_player_instance = PumaClipPlayer.native_CreateMctoClipPlayer();
	}

	private void InvokeMethod(int method_id, String json_string_params ){
		Log.v("CLog","InvokeMethod, "+method_id+" + "+json_string_params);
		PumaClipPlayer.native_InvokeNativeMethod(
				this.clip_player_instance, 
				method_id, 
				json_string_params);
	}

	/**
	 * Dereferences player_movie_setting.bitstream and audiotrack_lang, so both must be non-null; a
	 * NullPointerException here isn't caught by the JSONException handler.
	 */
	private JSONStringer MakeMctoPlayerMovieParamsJson(MctoPlayerMovieParams movie_params){
		JSONStringer json_string_movie = new JSONStringer();
		try {
			json_string_movie = json_string_movie.object()
					.key("type").value(movie_params.type)
					.key("tvid").value(movie_params.tvid)
					.key("vid").value(movie_params.vid)
					.key("cupid_vvid").value(movie_params.cupid_vvid)
					.key("start_time").value(movie_params.start_time)
					.key("filename").value(movie_params.filename)
					.key("is_charge").value(movie_params.is_charge)
					.key("is_video_offline").value(movie_params.is_video_offline)
					.key("vrs_param").value(movie_params.vrs_param)
					.key("vrs_vd_data").value(movie_params.vrs_vd_data)
					.key("extend_info").value(movie_params.extend_info)
					.key("bitstream").value(movie_params.player_movie_setting.bitstream.bitstream)
					.key("hdr_type").value(movie_params.player_movie_setting.bitstream.hdr_type)
					.key("bitstream_extend_info").value(movie_params.player_movie_setting.bitstream.extend_info)
					.key("lang").value(movie_params.player_movie_setting.audiotrack_lang.lang)
					.key("lang_type").value(movie_params.player_movie_setting.audiotrack_lang.type)
					.key("channel_type").value(movie_params.player_movie_setting.audiotrack_lang.channel_type)
					.key("lang_extend_info").value(movie_params.player_movie_setting.audiotrack_lang.extend_info)
					.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json_string_movie;
	}

	/**
	 * Native handle set once in the constructor and passed as the first argument of every native
	 * call.
	 */
	private long clip_player_instance = 0;
	private PumaClipPlayerHandlerBridge clip_player_handler = null;
	private boolean clip_player_initialized_ = false;

	/**
	 * Ids understood by native_InvokeNativeMethod: Release is 1, SetMovie is 2, Stop is 3.
	 */
	private static final int kMctoClipPlayerMethodMethodId_SetMovie = 2;
	private static final int kMctoClipPlayerMethodMethodId_Stop = 3;
	private static final int kMctoClipPlayerMethodMethodId_Release = 1;


	private static native long native_CreateMctoClipPlayer();
	private static native void native_DestoryMctoClipPlayer(long clip_player_instance);
	private static native boolean native_InitMctoClipPlayer(long clip_player_instance, PumaClipPlayerHandlerBridge player_handler_bridge);
	/**
	 * The int method ids are widened to long when passed here.
	 */
	private static native void native_InvokeNativeMethod(long clip_player_instance, long method_id, String params);
}
