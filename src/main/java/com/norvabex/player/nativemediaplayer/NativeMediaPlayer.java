/*
 * Exposes the IMctoPlayer interface by passing each player call to a NativeMediaPlayerBridge, and
 * reaches the native library through JNI methods. Static methods load the native libraries and set
 * up the shared native module, so InitializeMctoPlayer must run before any instance uses native
 * calls, and UnInitializeMctoPlayer tears that module down. An instance becomes usable only when
 * Initialize gets true from the bridge. Release turns it into a shell whose guarded methods throw
 * MctoPlayerInvalidException. Instance calls lock on the object itself unless the bridge reports
 * that the caller is on the player thread, in which case they go straight to the bridge.
 */
package com.norvabex.player.nativemediaplayer;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norvabex.player.mctoplayer.IMctoPlayer;
import com.norvabex.player.mctoplayer.IMctoPlayerHandler;
import com.norvabex.player.mctoplayer.MctoPlayerAppInfo;
import com.norvabex.player.mctoplayer.MctoPlayerAudioTrackLanguage;
import com.norvabex.player.mctoplayer.MctoPlayerError;
import com.norvabex.player.mctoplayer.MctoPlayerInvalidException;
import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerP2PParams;
import com.norvabex.player.mctoplayer.MctoPlayerParams;
import com.norvabex.player.mctoplayer.MctoPlayerUserInfo;
import com.norvabex.player.mctoplayer.MctoPlayerVideoInfo;
import com.norvabex.player.mctoplayer.MctoPlayerVideostream;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * This is a wrapper class of the Puma media player. It is used to interact 
 * with Puma core.  
 */
public class NativeMediaPlayer implements IMctoPlayer
{
	/**
	 * Handle used to communicate between PUMA player and application player.
	 */
	private IMctoPlayerHandler			 mHd;
	/**
	 * Bridge between Java and C using JNI 
	 */
	protected NativeMediaPlayerBridge	 native_media_player_bridge;
	/**
	 * Media player id which the native player assigned
	 */
	protected long 						 native_media_player;
	/**
	 * The locker of media player.
	 */
	protected ReentrantLock 			 native_player_lock;
	/**
	 * The state of native media player is valid or not.
	 *
	 * native_player_valid is set to false when native player
	 * is released. true otherwise.
	 */
	protected volatile boolean			 native_player_valid;
	/**
	 * Puma player error message.
	 */
	protected static String				 puma_state_error_msg = "PumaPlayer has been Released";
	/**
	 * Surface view matches with the native player.
	 */
	private Object 						 view_ = null;
	/**
	 * Guards the writing of mHd in Initialize and the calling of it in RecreateSurfaceView. It is
	 * separate from the object monitor, so RecreateSurfaceView never waits on a thread that holds
	 * this.
	 */
	private Object handler_lock = new Object();
	/**
	 * Holds the result of native_InitializeConfigInfo, so the config string goes to the native
	 * side at most once per module initialization. UnInitializeMctoPlayer clears it, so the next
	 * InitializeMctoPlayer or Initialize passes the string again.
	 */
	private static boolean parsed = false; // have we parsed the configinfo already?
	
	/**
	 * Copied from MctoPlayerParams in InitializeMctoPlayer and read by every Initialize. Only the
	 * values 3, 8 and 9 make either method pass the string from TVWhiteList to the native side.
	 */
	protected static int platform;
	
	protected native long 	native_CreateNativeMediaPlayer();
	/**
	 * Puma native interface function. It is used by Java to set SurfaceView to native player.
	 * @param player Native media player id
	 * @param view Surface view connected to player 
	 * @param player_view_type Surface view type
	 * @param nmp The Java player object
	 */
	private native void native_SetSurface(long player, Object view, int player_view_type, NativeMediaPlayer nmp);
	/**
	 * Puma native interface function. It is used to release native player.
	 * @param player Native media player id
	 * @return Result of  native release
	 */
	private native int native_Release(long player);
	/**
	 * Puma native interface function. 
	 * It is used by Java to initialize the native player module.
	 * @param params Players used to initialize configurations
	 */
	private static native int  native_InitializeMctoPlayer(MctoPlayerParams params);
	/**
	 * Puma native interface function. 
	 * It is used by Java to pass config information to the native player.
	 * @param configInfo config infomation
	 */
	private static native boolean  native_InitializeConfigInfo(String configInfo);
	/**
	 * Puma native interface function. 
	 * It is used to free resources used by the native player module.
	 */
	private static native int native_UnInitializeMctoPlayer();
	/**
	 * Puma native interface function. 
	 * It is used by Java to initialize P2P modules.
	 * @param params P2P parameters used to initialize P2P modules
	 */
	private static native boolean native_InitializeMctoP2PModule(MctoPlayerP2PParams params);
	/**
	 * Puma native interface function. 
	 * It is used by Java to set the application context to the native environment.
	 * @param context Application context
	 */
	private static native boolean native_SetContext(Context context);
	/**
	 * Puma native interface function. 
	 * It is used to free resources used by the P2P module.
	 * @param type P2P module type
	 */
	private static native void native_UninitializeMctoP2PModule(int type);
	/**
	 * Puma native interface function. 
	 * It is used by Java to set network status to Puma player.
	 * @param state Network status would be set to Puma player
	 */
	private static native void native_SetMctoNetworkState(int state);
	/**
	 * Puma native interface function. 
	 * It is used by Java to set player status to Puma player.
	 * @param state Player status would be set to Puma player
	 */
	private static native void native_SetMctoPlayerState(java.lang.String state);
	/**
	 * Puma native interface function. 
	 * It is used by Java to get Puma player log.
	 * @return Puma log  
	 */
	private static native java.lang.String native_GetMctoPlayerLog();
	/**
	 * Puma native interface function. 
	 * It is used by Java to get TVG type from Puma player.
	 * @return TVG type
	 */
	private static native int  native_GetTVGType();
	/**
	 * Puma native interface function. 
	 * It is used by Java to get Puma player version.
	 * @return Puma player version 
	 */
	private static native java.lang.String native_GetMctoPlayerVersion();
	/**
	 * Puma native interface function. 
	 * It is used by Java to get Puma mctoplayerinfo.
	 * @param pro Detail specified property 
	 * @return Specified property.
	 */
	private static native java.lang.String native_GetMctoPlayerInfo(java.lang.String pro);
	/**
	 * Puma native interface function. 
	 * It is used by Java to free Puma disk cache. 
	 * @param key Cache request
	 * @return Native result string.
	 */
	private static native java.lang.String native_FreeMctoDiskCache(java.lang.String key);
	
	/**
	 * On the player thread the call goes straight to the bridge, with no monitor and no validity
	 * check. That path is reached only while native_player_valid is true, because
	 * IsCalledInPlayerThread returns false for a released player. From any other thread the call
	 * locks this, so it cannot overlap Release, and it throws if the player was already released.
	 */
	@Override public int GetADCountDown()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetADCountDown();
			}
		}
		
		// Player-thread path: no lock is taken, so this call never blocks on the monitor held by
		// another thread inside a synchronized method.
		return native_media_player_bridge.GetADCountDown();
	}

	/**
	 * Uses the same thread split as GetADCountDown. The array comes from the bridge as is.
	 */
	@Override public MctoPlayerAudioTrackLanguage[] GetAudioTracks()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid)
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetAudioTracks();
			}
		}
		
		return native_media_player_bridge.GetAudioTracks();
	}

	@Override public MctoPlayerVideostream[] GetBitStreams(
			MctoPlayerAudioTrackLanguage language)
		throws MctoPlayerInvalidException
	{
		// A null language returns null before the validity check, so a released player gives null
		// here rather than an exception.
		if (language == null)
		{
			return null;
		}
		
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{
					throw new MctoPlayerInvalidException	
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetBitStreams(language);
			}
		}
		
		return native_media_player_bridge.GetBitStreams(language);
	}

	/**
	 * Uses the same thread split as GetADCountDown.
	 */
	@Override public int GetBufferLength()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetBufferLength();
			}
		}
		
		return native_media_player_bridge.GetBufferLength();
	}

	@Override public MctoPlayerAudioTrackLanguage GetCurrentAudioTrack()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid)
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetCurrentAudioTrack();
			}
		}
		
		return native_media_player_bridge.GetCurrentAudioTrack();		
	}

	@Override public int GetCurrentBitStream()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetCurrentBitStream();
			}
		}
		
		return native_media_player_bridge.GetCurrentBitStream();
	}

	@Override public int GetCurrentSubtitleLanguage()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid)
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetCurrentSubtitleLanguage();
			}
		}
		
		return native_media_player_bridge.GetCurrentSubtitleLanguage();
	}

	/**
	 * Uses the same thread split as GetADCountDown. The long comes straight from the bridge.
	 */
	@Override public long GetDuration()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid)
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg);
				}
				return native_media_player_bridge.GetDuration();
			}
		}
		
		return native_media_player_bridge.GetDuration();
	}

	/**
	 * Unlike the getters above, this method always takes the monitor, even on the player thread. A
	 * player-thread call therefore waits while another thread holds this.
	 */
	@Override public synchronized int GetEndStateReason()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid)
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		return native_media_player_bridge.GetEndStateReason();
	}

	@Override public synchronized MctoPlayerError GetErrorCode()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		return native_media_player_bridge.GetErrorCode();
	}

	@Override public String GetMovieJSON()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid)
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetMovieJSON();
			}
		}
		
		return native_media_player_bridge.GetMovieJSON();
	}

	/**
	 * Has no validity check, so it never throws. It returns 0 after Release, which zeroes the id.
	 */
	@Override
	public synchronized long GetNativePlayerID()
	{
		return native_media_player;
	}

	/**
	 * Reads mHd without handler_lock. The value is whatever the last Initialize stored, and it may
	 * be null before Initialize.
	 */
	@Override public IMctoPlayerHandler GetPlayerHandler()
	{
		return mHd;
	}

	@Override public int GetState()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid)
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetState();
			}
		}
		
		return native_media_player_bridge.GetState();		
	}

	@Override public int[] GetSubtitleLanguages() 
			throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this) 
			{ 
				if (!native_player_valid)
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 	
				}
				return native_media_player_bridge.GetSubtitleLanguages();
			}
		}

		return native_media_player_bridge.GetSubtitleLanguages();
	}

	@Override public long GetTime()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetTime();
			}
		}
		
		return native_media_player_bridge.GetTime();
	}	
	
	@Override public MctoPlayerVideoInfo GetVideoInfo()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetVideoInfo();
			}
		}
		
		return native_media_player_bridge.GetVideoInfo();
	}

	/**
	 * Always takes the monitor, like GetEndStateReason.
	 */
	@Override public synchronized int GetVideoScale()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid)
		{
			throw new MctoPlayerInvalidException(puma_state_error_msg); 
		}
		return native_media_player_bridge.GetVideoScale();
	}

	@Override public boolean GetWaiting()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid)
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.GetWaiting();
			}
		}
		
		return native_media_player_bridge.GetWaiting();		
	}

	/**
	 * Return the surface view connected to the player.
	 */
	public synchronized Object GetWindow()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid)
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		// Returns whatever SetWindowImp stored last. That is null when the window was null or of a
		// class other than Surface or SurfaceHolder.
		return view_;
	}
	
	/**
	 * Always replaces the handler and sets native_player_valid from the bridge result, so a failed
	 * bridge Initialize leaves every guarded method throwing. It does not check for an earlier
	 * Initialize.
	 */
	@Override public synchronized boolean Initialize(
			MctoPlayerAppInfo app_info, Context context)
	{
		synchronized(handler_lock) {
			// A null app_info throws NullPointerException here, before any native work.
			mHd = app_info.handler;
		}
		
		// Repeats, per instance, the platform test and the once-only config hand-off done in
		// InitializeMctoPlayer. A Throwable such as UnsatisfiedLinkError is printed and leaves
		// parsed false, so the next call tries again.
		if (platform == 3 || platform == 9 || platform == 8) 
		{
			if (!TVWhiteList.GetResult().isEmpty() && !parsed) 
			{
				try {
					parsed = native_InitializeConfigInfo(TVWhiteList.GetResult());
				} catch (Throwable e) {
					e.printStackTrace();					
				}
			}
		}
		
		// This is the only place native_player_valid becomes true.
		native_player_valid = native_media_player_bridge.Initialize(app_info, context);
		return native_player_valid;
	}
	
	/**
	 * The command id and the param string pass through unchanged, and the returned string comes
	 * from the bridge.
	 */
	@Override public String InvokeAdCommand(int command, String param)
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.InvokeAdCommand(command, param);
			}
		}
		
		return native_media_player_bridge.InvokeAdCommand(command, param);		
	}

	@Override public String InvokeMctoPlayerCommand(int command, String param)
		throws MctoPlayerInvalidException
	{	
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid)
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				return native_media_player_bridge.InvokeMctoPlayerCommand(command, param);
			}
		}
		
		return native_media_player_bridge.InvokeMctoPlayerCommand(command, param);		
	}
	
	/**
	 * Check if function called in player thread.
	 */
	protected boolean IsCalledInPlayerThread()
	{
		// Checked first so that a released player never touches its bridge. Returning false sends
		// callers to the locked path, where the validity check throws.
		if (native_player_valid)
		{
			return native_media_player_bridge.IsCalledInPlayerThread(); 
		}
		
		return false;
	}
	
	@Override public synchronized void Login(MctoPlayerUserInfo user_info)
		throws MctoPlayerInvalidException
	{
		// A null user_info is ignored without error, even on a released player.
		if (user_info == null)
		{
			return;
		}
		
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.Login(user_info);
	}
		
	@Override public synchronized void Logout()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		native_media_player_bridge.Logout();
	}
	
	/**
	 * Pause, Resume, SeekTo, Start, Stop and SetWindow use the getters' thread split. The other
	 * commands below always take the monitor.
	 */
	@Override	public void Pause()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				native_media_player_bridge.Pause();
			}
		}
		else
		{
			native_media_player_bridge.Pause();			
		}
	}
	
	/**
	 * Always locked, and throws once the player is released.
	 */
	@Override public synchronized void PauseLoad()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid)
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		native_media_player_bridge.PauseLoad();		
	}
	
	@Override public synchronized void PrepareMovie(MctoPlayerMovieParams movie_params)
		throws MctoPlayerInvalidException
	{
		// Null movie params return at once, before the validity check, so no exception is thrown
		// even after Release.
		if (movie_params == null)
			return;

		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
				
		native_media_player_bridge.PrepareMovie(movie_params);
	}
	
	/**
	 * Asks the player handler to recreate the surface view.
	 */
	public void RecreateSurfaceView()
	{
	  // Holds handler_lock, not this, while calling the handler with callback code 10 and an empty
	  // string. Nothing happens if no handler has been set.
	  synchronized (handler_lock)
  	{		
  		if (mHd != null)
    	{ 
    		mHd.OnMctoPlayerCallback(10, "");
    	}
  	}
	}
	
	/**
	 * A second Release throws, because the first one cleared native_player_valid.
	 */
	@Override public synchronized void Release()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		try {
			// Errors from native_Release are printed and ignored, so the bridge is still released
			// and the flag is still cleared.
			native_Release(native_media_player);
		} catch (Throwable e) {
			e.printStackTrace();
		}		
		// After this, GetNativePlayerID returns 0.
		native_media_player = 0;
		native_media_player_bridge.Release();	
		// Cleared last, while the monitor is still held, so locked callers see either a working
		// player or an invalid one, never a half-released state.
		native_player_valid = false;		
	}
	
	@Override public void Resume()
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this) 
			{ 
				if (!native_player_valid) 
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg);
				}
				native_media_player_bridge.Resume();				
			}
		}
		else
		{
			native_media_player_bridge.Resume();			
		}
	}
	
	@Override public synchronized void ResumeLoad()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		native_media_player_bridge.ResumeLoad();
	}
	
	@Override public synchronized void Retry()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid)
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}

		native_media_player_bridge.Retry();
	}
	
	/**
	 * msec passes to the bridge unchanged. No range check is made here.
	 */
	@Override public void SeekTo(long msec)
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{ 
					throw new MctoPlayerInvalidException
						(puma_state_error_msg);
				}
				native_media_player_bridge.SeekTo(msec);
			}
		}
		else
		{
			native_media_player_bridge.SeekTo(msec);			
		}
	}
	
	/**
	 * The int result comes straight from the bridge. enable, type and param are not checked here.
	 */
	@Override public synchronized int SetEnhance(boolean enable, int type, int param)	
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid)
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		return native_media_player_bridge.SetEnhance(enable, type, param);

	}
	
	@Override public synchronized void SetEnhanceParam(
			int enhance_param)
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.SetEnhanceParam(enhance_param);
	}	
	
	@Override public synchronized void SetMute(boolean disable)
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.SetMute(disable);
	}
	
	@Override public synchronized void SetNextMovie(MctoPlayerMovieParams movie_params)
		throws MctoPlayerInvalidException
	{
		// A null movie_params returns silently before the validity check, as in PrepareMovie.
		if (movie_params == null) 
			return;
		
		if (!native_player_valid)
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
				
		native_media_player_bridge.SetNextMovie(movie_params);
	}	
	
	/**
	 * The rectangle passes unchanged. Zero or negative sizes are not rejected here.
	 */
	@Override public synchronized void SetVideoRect(int x, int y, int width, int height)
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.SetVideoRect(x, y, width, height);		
	}
	
	@Override public synchronized void SetVideoScale(int scale_type)
		throws MctoPlayerInvalidException
	{	
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.SetVideoScale(scale_type);		
	}		
		
	@Override public synchronized void SetVolume(int left, int right)
		throws MctoPlayerInvalidException
	{		
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.SetVolume(left, right);		
	}
	
	/**
	 * Off the player thread, the Enter and Leave logs bracket the locked SetWindowImp call. On the
	 * player thread there is no validity check and no log.
	 */
	@Override public void SetWindow(Object window, int viewtype)
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				Log.d("CLog", "NativeMediaPlayer::SetWindow Enter");

				SetWindowImp(window, viewtype);

				Log.d("CLog", "NativeMediaPlayer::SetWindow Leave");
			}
		}
		else
		{
			SetWindowImp(window, viewtype);
		}
	}
	
	/**
	 * Picks the view type from the window's actual class, not from viewtype, and only logs any
	 * mismatch. For example, viewtype 2 with a Surface logs a warning and then sends type 3. A
	 * null window sends viewtype unchanged. Any other class logs and sends a null view with type
	 * 1.
	 */
	protected void SetWindowImp(Object window, int viewtype)
	{
			// View types: 2 = surface holder, 3 = surface, 4 and 5 are not supported here.
			int real_view_type = 1;
			// Stays null for an unsupported window class, so native_SetSurface then gets type 1
			// with no view.
			Object view = null;
			
			// Check view type.
			
			if (viewtype == 4 || viewtype == 5)
			{
				// Types 4 and 5 only log a warning. The class checks below still pick a type, so a
				// Surface given with type 4 is sent as type 3.
				Log.w("CLog", "incompatiable view type: " + viewtype);
			}
			else if (viewtype == 1 || viewtype == 0)
			{
				if (window != null)
				{
					Log.w("CLog", "viewtype is " + viewtype + " but view is not null!!!");
				}
			}
			else if (viewtype == 2 && window != null)
			{
				if (window instanceof Surface)
				{
					Log.w("CLog", "viewtype is EVideoViewTypeSurfaceHolder but view is surface!");	
				}
			}
			else if (viewtype == 3 && window != null)
			{
				if (window instanceof SurfaceHolder)
				{
					Log.w("CLog", "viewtype is EVideoViewTypeSurface but view is SurfaceHolder!");
				}
			}
			
			// Find the type of view which be set.
			
			if (window == null) 
			{
				// A null window keeps the caller's viewtype, so 0, 1 or any other value reaches
				// native_SetSurface as given.
				real_view_type = viewtype;
				view = window;
			}
			else if (window instanceof Surface) 
			{
				real_view_type = 3;
				view = window;
			}
			else if (window instanceof SurfaceHolder) 
			{
				real_view_type = 2;
				view = window;
			}
			else 
			{
				Log.w("CLog", "invalid view set to null");
			}
			
			try {
				// Passes this so the native side holds the Java player object. A failure is
				// printed and execution continues.
				native_SetSurface(native_media_player, view, real_view_type, this);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// view_ is updated even when native_SetSurface threw, so GetWindow reports the view
			// that was attempted.
			view_ = view;
	}
 
	/**
	 * Both flags pass unchanged to the bridge under the monitor.
	 */
	@Override public synchronized void SkipTitleAndTail(boolean skip_title, boolean skip_tail)
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.SkipTitleAndTail(skip_title, skip_tail);
	}	
	
	@Override public synchronized void Sleep()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		// The static MediaCodecPlayer surface is set to null before the bridge sleeps. This runs
		// while holding this player's monitor.
		MediaCodecPlayer.setSurface(null);
		native_media_player_bridge.Sleep();
	}	
	
	@Override public synchronized void SnapShot(java.lang.String path)
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.SnapShot(path);
	}
	
	/**
	 * On the player thread the else branch calls Start with no validity check, like the getters'
	 * direct path.
	 */
	@Override public void Start() 
		throws MctoPlayerInvalidException
	{
		if (!IsCalledInPlayerThread())
		{
			synchronized (this)
			{ 
				if (!native_player_valid) 
				{
					throw new MctoPlayerInvalidException
						(puma_state_error_msg); 
				}
				native_media_player_bridge.Start();
			}
		}
		else
			native_media_player_bridge.Start();
	}
	
	/**
	 * Uses the same thread split as Start.
	 */
	@Override public void Stop()
		throws MctoPlayerInvalidException
	{
			if (!IsCalledInPlayerThread())
			{
				synchronized (this)
				{ 
					if (!native_player_valid) 
					{
						throw new MctoPlayerInvalidException
							(puma_state_error_msg); 
					}
					native_media_player_bridge.Stop();
				}
			}
			else
				native_media_player_bridge.Stop();
	}
		
	/**
	 * stream and audio_track pass as given, null included. There is no null guard like the one in
	 * GetBitStreams.
	 */
	@Override public synchronized void SwitchStream(MctoPlayerVideostream stream, MctoPlayerAudioTrackLanguage audio_track)
		throws MctoPlayerInvalidException
	{		
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.SwitchStream(stream, audio_track);
	}
	
	/**
	 * lang_id passes unchanged to the bridge.
	 */
	@Override public synchronized void SwitchSubtitle(int lang_id)
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.SwitchSubtitle(lang_id);
	}
	
	@Override public synchronized void Wakeup()
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.Wakeup();
	}

	/**
	 * isZoomIn is an int and passes unchanged to the bridge.
	 */
	@Override public synchronized void Zoom(int isZoomIn)
		throws MctoPlayerInvalidException
	{
		if (!native_player_valid) 
		{
			throw new MctoPlayerInvalidException
				(puma_state_error_msg); 
		}
		
		native_media_player_bridge.Zoom(isZoomIn);
	}
	
	/**
	 * Returns false both when the native side reports failure and when the call throws. The
	 * Throwable is printed, not rethrown.
	 */
	public static boolean InitializeMctoP2PModule(MctoPlayerP2PParams p2p_params,  Context context)
	{
		boolean bRet = false;
		
		try {
			bRet = native_InitializeMctoP2PModule(p2p_params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Loads the native libraries, then hands over the config string, then the context, then
	 * init_param. The result comes straight from native_InitializeMctoPlayer, which sits outside
	 * any try. If the library never loaded, that last call raises an unchecked
	 * UnsatisfiedLinkError to the caller.
	 */
	public static int InitializeMctoPlayer(MctoPlayerParams init_param,  Context context)
	{
		try {
			// Stored first, so Initialize on later instances can apply the same platform test.
			platform = init_param.platform;
			
			// force load
			File force_load_list = new File(context.getFilesDir() + "/puma/force_load");
			// When a force_load file exists under the app files dir, module_path_json is
			// overwritten. The new value is a JSON object mapping each library file name to the
			// same name under files/puma/. For example, the key libmctocurl.so maps to the files
			// dir plus /puma/libmctocurl.so.
			if (force_load_list.exists()) {
				
				Log.v("CLog", "forceload from app files detected");
				
				java.lang.String mcto_path = context.getFilesDir() + "/puma/";
				JSONStringer stringer = new JSONStringer();
				
				try {
					init_param.module_path_json = stringer.object()
					
								.key("libffmpeg-armv6-vfp.so")
								.value(mcto_path + "libffmpeg-armv6-vfp.so")
								.key("libffmpeg-armv7-neon.so")
								.value(mcto_path + "libffmpeg-armv7-neon.so")
								.key("libWasabiJni.so")
								.value(mcto_path + "libWasabiJni.so")
								.key("libmcto_media_player.so")
								.value(mcto_path + "libmcto_media_player.so")
								.key("libmctocurl.so")
								.value(mcto_path + "libmctocurl.so")
								.key("libsf_23.so")
								.value(mcto_path + "libsf_23.so")
								.key("libsf_40.so")
								.value(mcto_path + "libsf_40.so")
								.key("libsf_43.so")
								.value(mcto_path + "libsf_43.so")							
								.key("libdolby_n.so")
								.value(mcto_path + "libdolby_n.so")					
								.key("libHCDNClientNet.so")
								.value(mcto_path + "libHCDNClientNet.so")
								.key("liblivenet5.so")
								.value(mcto_path + "liblivenet5.so")
								.key("libvodnet.so")
								.value(mcto_path + "libvodnet.so")
								.key("libaudio3d_jni.so")
								.value(mcto_path + "libaudio3d_jni.so")
								
								.endObject().toString();
										
				} catch (JSONException e) {
					// On a JSON error, module_path_json keeps the value the caller supplied.
					e.printStackTrace();
				}
			}
			
			Log.v("CLog", "loading puma list: " + init_param.module_path_json);
			
			// Use system loader
			if (init_param.module_path_json == null || init_param.module_path_json.isEmpty()) {
				// mctocurl is loaded before mcto_media_player here, and in the external branch
				// below as well.
				System.loadLibrary("mctocurl");
				System.loadLibrary("mcto_media_player");					
			// Use external loader
			} else {
				try {
					JSONObject jobj = new JSONObject(init_param.module_path_json);
					
					// A libcurl.so entry wins over a libmctocurl.so entry. With neither entry, the
					// system copy of mctocurl is loaded by name.
					if (!jobj.has("libcurl.so")) {
						if (!jobj.has("libmctocurl.so")) {
							System.loadLibrary("mctocurl");
						} else {
							System.load(jobj.getString("libmctocurl.so"));
						}
					} else {
						System.load(jobj.getString("libcurl.so"));
					}
					
					// Only the curl library and the player library are loaded from the JSON. Any
					// other entries are ignored here.
					if (!jobj.has("libmcto_media_player.so")) {
						System.loadLibrary("mcto_media_player");
					} else {
						System.load(jobj.getString("libmcto_media_player.so"));
					}					
				} catch (JSONException e) {
					// A malformed JSON string loads neither library, so the native calls below
					// fail.
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			// Catches load failures such as UnsatisfiedLinkError and a missing path, so the method
			// still goes on to the native calls below.
			e.printStackTrace();
		}
		
		// Pass the TV white list config to the native player once
		if (init_param.platform == 9 || init_param.platform == 3 || init_param.platform == 8) 
		{
			// parsed becomes true only when the native side accepts the config, so a rejected or
			// failing hand-off is retried on the next call.
			if (!TVWhiteList.GetResult().isEmpty() && !parsed) 
			{
				try {
					parsed = native_InitializeConfigInfo(TVWhiteList.GetResult());
				} catch (Throwable e) {
					e.printStackTrace();					
				}
			}							
		}
		
		try {
			// The context is handed over before native_InitializeMctoPlayer is called. A failure
			// is printed and initialization still proceeds.
			native_SetContext(context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return native_InitializeMctoPlayer(init_param);
	}
	
	/**
	 * Any Throwable from the native call is printed and dropped. The caller gets no failure
	 * signal.
	 */
	public static void SetMctoNetworkState(int networkstate)
	{
		try {
			native_SetMctoNetworkState(networkstate);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * infostr passes unchanged. Errors are printed and dropped, as in SetMctoNetworkState.
	 */
	public static void SetMctoPlayerState(java.lang.String infostr)
	{
		try {
			native_SetMctoPlayerState(infostr);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static int UnInitializeMctoPlayer()
	{
		// -2 is returned only when the native call throws. Otherwise the native result passes
		// through.
		int ret = -2;
		// Cleared before the native call, so even a failing tear-down makes the next
		// initialization pass the config string again.
		parsed = false;
		try {
			ret = native_UnInitializeMctoPlayer();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static void UninitializeMctoP2PModule(int type)
	{
		// Errors are printed and dropped. type passes unchanged.
		try {
			native_UninitializeMctoP2PModule(type);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	
	public static int GetTVGType()
	{
		// 0 is returned when the native call throws.
		int type = 0;
		
		try {
			type = native_GetTVGType();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return type;
	}
	
	public static java.lang.String GetMctoPlayerLog()
	{
		// The empty string is returned when the native call throws. Otherwise the native result
		// passes through as is.
		java.lang.String log = "";
		try {
			log = native_GetMctoPlayerLog();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return log;
	}
	
	public static java.lang.String GetMctoPlayerVersion()
	{
		// Same fallback as GetMctoPlayerLog: the empty string if the native call throws.
		java.lang.String log = "";
		try {
			log = native_GetMctoPlayerVersion();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return log;
	}
	
	public static java.lang.String GetMctoPlayerInfo(java.lang.String pro)
	{
		// pro passes unchanged. The empty string is returned if the native call throws.
		java.lang.String info = "";
		try {
			info = native_GetMctoPlayerInfo(pro);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	public static java.lang.String FreeMctoDiskCache(java.lang.String key)
	{
		// key passes unchanged. The empty string is returned if the native call throws.
		java.lang.String info = "";
		try {
			info = native_FreeMctoDiskCache(key);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return info;
	}

}
