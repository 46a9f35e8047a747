/*
 * Java front end for a native programs manager. The private constructor asks native code for an
 * instance handle, kept in program_manager_instance. Every public operation builds a JSON request
 * that carries that handle as instance_addr and sends it with a numeric command code through
 * native_InvokeNativeMethod. Instances come only from CreateMctoProgramsManager, which wraps the
 * caller's handler in a bridge, and are ended with DestoryMctoProgramsManager. The public
 * operations are synchronized, so calls on one manager reach native code one at a time.
 */
package com.norvabex.player.programsmanager;

import android.util.Log;

import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerUserInfo;

import org.json.JSONException;
import org.json.JSONStringer;

public class ProgramsManager implements IMctoProgramsManager {

	@Override
	public synchronized void PushBack(MctoPlayerMovieParams param) throws ProgramsManagerInvalidException {
		// JSON building errors are printed and swallowed, so a request that fails to build is not
		// sent.
		JSONStringer requst = new JSONStringer();
		try {
			
			// The movie parameters are serialized first and embedded as a string value, so native
			// code receives them as escaped JSON text inside the outer object, not as a nested
			// object. A null param throws NullPointerException, which is not caught here.
			final String movieParams = MakeMctoPlayerMovieParamsJson(param).toString();
			requst = requst
					.object()
					.key("movie_params").value(movieParams)
					.key("instance_addr").value(program_manager_instance)
					.endObject();
			String requestJson = requst.toString();
			if (!requestJson.isEmpty()) {
				// Command 2; PushFront and Delete send the same body shape with commands 3 and 4.
				InvokeMethod(2, requestJson);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void PushFront(MctoPlayerMovieParams param) throws ProgramsManagerInvalidException {
		JSONStringer requst = new JSONStringer();
		try {
			
			final String movieParams = MakeMctoPlayerMovieParamsJson(param).toString();
			requst = requst
					.object()
					.key("movie_params").value(movieParams)
					.key("instance_addr").value(program_manager_instance)
					.endObject();
			String requestJson = requst.toString();
			if (!requestJson.isEmpty()) {
				InvokeMethod(3, requestJson);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void Delete(MctoPlayerMovieParams param) throws ProgramsManagerInvalidException {
		JSONStringer requst = new JSONStringer();
		try {
			
			final String movieParams = MakeMctoPlayerMovieParamsJson(param).toString();
			requst = requst
					.object()
					.key("movie_params").value(movieParams)
					.key("instance_addr").value(program_manager_instance)
					.endObject();
			String requestJson = requst.toString();
			if (!requestJson.isEmpty()) {
				InvokeMethod(4, requestJson);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized String GetStatus() throws ProgramsManagerInvalidException {
		// Stays empty if the request cannot be built; otherwise it holds whatever string native
		// code returns for command 6.
		String res = "";
		JSONStringer requst = new JSONStringer();
		try {
			
			requst = requst
					.object()
					.key("instance_addr").value(program_manager_instance)
					.endObject();
			String requestJson = requst.toString();
			res = InvokeMethod(6, requestJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public synchronized void SetMax(int max) throws ProgramsManagerInvalidException {
		JSONStringer requst = new JSONStringer();
		try {
			
			requst = requst
					.object()
					.key("instance_addr").value(program_manager_instance)
					.key("value").value(max)
					.endObject();
			String requestJson = requst.toString();			
			InvokeMethod(7, requestJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void PausePreLoad() throws ProgramsManagerInvalidException {
		JSONStringer requst = new JSONStringer();
		try {
			
			requst = requst
					.object()
					.key("instance_addr").value(program_manager_instance)
					.endObject();
			String requestJson = requst.toString();			
			InvokeMethod(8, requestJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void ResumePreLoad() throws ProgramsManagerInvalidException {
		JSONStringer requst = new JSONStringer();
		try {
			
			requst = requst
					.object()
					.key("instance_addr").value(program_manager_instance)
					.endObject();
			String requestJson = requst.toString();			
			InvokeMethod(9, requestJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void Login(MctoPlayerUserInfo user_info) throws ProgramsManagerInvalidException {
		// A null user_info sends nothing; the user fields are embedded as a JSON string, like
		// movie_params.
		if (user_info != null) {
			JSONStringer requst = new JSONStringer();
			try {
				
				final String userInfo = MakeMctoPlayerUserInfoJson(user_info).toString();
				requst = requst
						.object()
						.key("user_info").value(userInfo)
						.key("instance_addr").value(program_manager_instance)
						.endObject();
				String requestJson = requst.toString();			
				if (!requestJson.isEmpty()) {
					InvokeMethod(10, requestJson);
				}
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void Logout() throws ProgramsManagerInvalidException {
		JSONStringer requst = new JSONStringer();
		try {
			
			requst = requst
					.object()
					.key("instance_addr").value(program_manager_instance)
					.endObject();
			String requestJson = requst.toString();			
			InvokeMethod(11, requestJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The bridge, not the caller's handler, is what native code receives at creation.
	 */
	public static IMctoProgramsManager CreateMctoProgramsManager(IMctoProgramsManagerHandler notify) {
		ProgramsManagerHandlerBridge notify_natitve = new ProgramsManagerHandlerBridge(notify);
		return new ProgramsManager(notify_natitve);
	}
	
	public static void DestoryMctoProgramsManager(IMctoProgramsManager manager) {
		// Only instances made by CreateMctoProgramsManager pass this cast; any other
		// implementation throws ClassCastException.
		ProgramsManager msMctoProgramsManagerImpl = (ProgramsManager) manager;
		native_DestoryMctoProgramsManager(msMctoProgramsManagerImpl.program_manager_instance);
	}
	
	/**
	 * The handle is not an argument here; native code finds the target instance through
	 * instance_addr in the JSON. The int command widens to the long native parameter.
	 */
	private String InvokeMethod(int cmd, String jsonParams) {
		Log.v("CLog", "InvokeMethod, "+cmd);
		String res = native_InvokeNativeMethod(cmd, jsonParams);
		return res;
	}
	
	private ProgramsManager(ProgramsManagerHandlerBridge notify) {
		program_manager_instance = native_CreateMctoProgramsManager(notify);
	}

	/**
	 * Flattens the movie params, including the nested bitstream and audio track settings, into one
	 * flat object. A JSONException leaves a partly built stringer, which is still returned. A null
	 * player_movie_setting or nested setting throws NullPointerException.
	 */
	private JSONStringer MakeMctoPlayerMovieParamsJson(MctoPlayerMovieParams param) {
		JSONStringer json = new JSONStringer();
		try {
			json = json
					.object()
					.key("type").value(param.type)
					.key("tvid").value(param.tvid)
					.key("vid").value(param.vid)
					.key("cupid_vvid").value(param.cupid_vvid)
					.key("start_time").value(param.start_time)
					.key("filename").value(param.filename)
					.key("is_charge").value(param.is_charge)
					.key("is_video_offline").value(param.is_video_offline)
					.key("vrs_param").value(param.vrs_param)
					.key("vrs_vd_data").value(param.vrs_vd_data)
					.key("extend_info").value(param.extend_info)
					.key("bitstream").value(param.player_movie_setting.bitstream.bitstream)
					.key("hdr_type").value(param.player_movie_setting.bitstream.hdr_type)
					.key("bitstream_extend_info").value(param.player_movie_setting.bitstream.extend_info)
					.key("lang").value(param.player_movie_setting.audiotrack_lang.lang)
					.key("lang_type").value(param.player_movie_setting.audiotrack_lang.type)
					.key("channel_type").value(param.player_movie_setting.audiotrack_lang.channel_type)
					.key("lang_extend_info").value(param.player_movie_setting.audiotrack_lang.extend_info)
					.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private JSONStringer MakeMctoPlayerUserInfoJson(MctoPlayerUserInfo param) {
		JSONStringer json = new JSONStringer();
		try {
			json = json
					.object()
					.key("user_type").value(param.user_type)
					.key("passport_cookie").value(param.passport_cookie)
					.key("passport_id").value(param.passport_id)
					.key("user_mail").value(param.user_mail)
					.key("extend_info").value(param.extend_info)
					.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Native instance handle; it is 0 until the constructor's native call returns.
	 */
	private long program_manager_instance = 0;
	
	private static native long native_CreateMctoProgramsManager(ProgramsManagerHandlerBridge notify);
	private static native void native_DestoryMctoProgramsManager(final long ins);
	private static native String native_InvokeNativeMethod(final long cmd, final String json_params);

}
