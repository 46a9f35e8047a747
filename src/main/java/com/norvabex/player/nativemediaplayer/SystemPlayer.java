/*
 * Wraps an Android MediaPlayer so native code can drive playback and receive its events. The
 * native side passes a handle with OnSetHandler, a URI with OnSetDataSource and a surface with
 * OnSetWindow. OnStart then creates the MediaPlayer if needed, registers this object as every
 * listener and starts asynchronous preparation. Control and query calls check the integer status
 * field first, so they touch the player only in states where it accepts them. Listener callbacks
 * forward events to native methods with the stored handle, holding the object's lock. They drop
 * events once the handle is zero or the player is stopped. OnStop and OnRelease tear the player
 * down, and a later OnStart builds a fresh one.
 */
package com.norvabex.player.nativemediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * SystemPlayer class be used to control system player (class MediaPlayer).
 * 1. player status
 * 2. receive system player event and notify it to native code for system player
 */
public class SystemPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Player states held in system_player_status_; OnStop relies on their numeric order, treating
	 * PREPARED through PAUSE as stoppable by comparing against PREPARED and ERROR.
	 */
	private static final int MEDIA_PLAYER_STATUS_IDLE = 0;
	private static final int MEDIA_PLAYER_STATUS_INITIAL = 1;
	private static final int MEDIA_PLAYER_STATUS_PREPARING = 2;
	private static final int MEDIA_PLAYER_STATUS_PREPARED = 3;
	private static final int MEDIA_PLAYER_STATUS_PLAYING = 4;
	private static final int MEDIA_PLAYER_STATUS_PAUSE = 5;
	private static final int MEDIA_PLAYER_STATUS_STOPPED = 6;
	private static final int MEDIA_PLAYER_STATUS_ERROR = 7;
	/**
	 * Public copies of MediaPlayer info codes for callers; onInfo compares against MediaPlayer's
	 * own constants, not these.
	 */
	public static final int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;
	public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    /**
     * Picks setDisplay for a SurfaceHolder and setSurface for a bare Surface; any other object is
     * only logged and nothing is attached. Callers must ensure system_player is non-null first.
     */
    private void setDisplayOrSurface(Object param, int surface_type) {
		if (param instanceof SurfaceHolder) {
			SurfaceHolder surface = ((SurfaceHolder) param);
			system_player.setDisplay(surface);
            Log.d(TAG, "SystemPlayer::setDisplay : " + surface + "surface is valid: " + surface.getSurface().isValid());
		} else if (param instanceof Surface) {
			Surface surface = ((Surface)param);
			system_player.setSurface(surface);
            Log.d(TAG, "SystemPlayer::setSurface : " + surface + "surface is valid: " + surface.isValid());
		} else {
            Log.e(TAG, "SystemPlayer::setDisplayOrSurface " + param + "error");
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percentage) {
        // Every callback locks this, the same monitor OnStop and OnRelease use, so a teardown
        // cannot null the player or zero the handle while an event is being forwarded.
        synchronized (this) {
            // A null player is only logged; forwarding still proceeds based on handler and status.
            if (player == null) {
                Log.d(TAG, "onBufferingUpdate MediaPlayer is null");
            }
            if (handler != 0 && system_player_status_ != MEDIA_PLAYER_STATUS_STOPPED && system_player_status_ != MEDIA_PLAYER_STATUS_ERROR) {
                Log.d(TAG, "onBufferingUpdate ... "+ this + " : " + percentage + "% handler: " + handler);
                native_NativeOnBufferingUpdate(handler, percentage);
            }
        }
	}

	@Override
	public void onCompletion(MediaPlayer player) {
        synchronized (this) {
            // Unlike the other callbacks, completion is still forwarded when the status is ERROR;
            // only STOPPED or a zero handle suppresses it.
            if (handler != 0 && system_player_status_ != MEDIA_PLAYER_STATUS_STOPPED) {
                Log.d(TAG, "onCompletion ... " + this);
                native_NativeOnCompletion(handler);
            }
        }
	}

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        synchronized (this) {
            if (handler != 0 && system_player_status_ != MEDIA_PLAYER_STATUS_STOPPED && system_player_status_ != MEDIA_PLAYER_STATUS_ERROR) {
                // The switch only logs the common codes; every info code, listed or not, is passed
                // to native below.
                switch (what) {
                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.d(TAG, "MEDIA_INFO_BUFFERING_START ......");
                        break;
                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.d(TAG, "MEDIA_INFO_BUFFERING_END ......");
                        break;
                    case android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START ......");
                        break;
                }
                native_NativeOnInfo(handler, what, extra);
            }
        }
		// Returning true reports the info event as handled, even when it was not forwarded.
		return true;
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
        synchronized (this) {
            Log.d(TAG, "onError ... " + this + "system_player: " + system_player + " player :" + player + " what="+what+" extra = "+extra+" system_player_stopped "+system_player_status_+"handler "+handler);
            // Only the first error is forwarded: the status moves to ERROR, so later errors and
            // most other callbacks are dropped until OnStop resets things.
            if (handler != 0 && system_player_status_ != MEDIA_PLAYER_STATUS_STOPPED
                    && system_player_status_ != MEDIA_PLAYER_STATUS_ERROR) {
                Log.d(TAG, "onError ... " + this);
                system_player_status_ = MEDIA_PLAYER_STATUS_ERROR;
                native_NativeOnError(handler, what, extra);
            }
            // Returning true tells MediaPlayer the error was handled, so it does not go on to call
            // onCompletion.
            return true;
        }
	}

	@Override
	public void onPrepared(MediaPlayer player) {
        synchronized (this) {
            // PREPARED is entered only here. The duration in milliseconds goes to native, which
            // must call OnResume to actually start playback.
            if (handler != 0 && system_player_status_ != MEDIA_PLAYER_STATUS_STOPPED) {
                system_player_status_ = MEDIA_PLAYER_STATUS_PREPARED;
                Log.d(TAG, "onPrepared ... " + "duration = " + this + ", "
                        + system_player.getDuration());
                native_NativeOnPrepared(handler, system_player.getDuration());
            } else {
                Log.d(TAG, "onPrepared invalid: " + system_player_status_);
            }
        }
	}

	@Override
	public void onSeekComplete(MediaPlayer player) {
        synchronized (this) {
            if (handler != 0 && system_player_status_ != MEDIA_PLAYER_STATUS_STOPPED
                    && system_player_status_ != MEDIA_PLAYER_STATUS_ERROR) {
                native_NativeOnSeekComplete(handler);
            } else {
                Log.d(TAG, "onSeekComplete invalid: "+system_player_status_);
            }
        }
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        synchronized (this) {
            if (handler != 0 && system_player_status_ != MEDIA_PLAYER_STATUS_STOPPED
                    && system_player_status_ != MEDIA_PLAYER_STATUS_ERROR) {
                Log.d(TAG, "onVideoSizeChanged ... " + this);
                native_NativeOnVideoSizeChanged(handler, width, height);

            }
        }
	}

	////////////////////////////////////////////////////////////////
	//////////// JNI API, will be called by native files
	////////////////////////////////////////////////////////////////
	private MediaPlayer system_player = null;
	/**
	 * Starts at 0 (IDLE) by field default. OnStart, the callbacks, OnPause, OnResume, OnReset and
	 * OnStop move it.
	 */
	private int system_player_status_;
	/**
	 * Saved even before a player exists so OnStart can attach it after setDataSource; OnStop,
	 * OnRelease and OnInitialize clear it.
	 */
	private Object player_surface_or_surface_holder_;     // recorded to resume
	private int volume_left_ = 100;
	private int volume_right_ = 100;
	private String uri;

	/**
	 * Returns the position in milliseconds only while PREPARED, PLAYING or PAUSE; a throwing
	 * getCurrentPosition yields 0, and any other state yields -1.
	 */
	public int OnCurrentPosition() {
		if (system_player_status_ == MEDIA_PLAYER_STATUS_PAUSE
				|| system_player_status_ == MEDIA_PLAYER_STATUS_PLAYING
				|| system_player_status_ == MEDIA_PLAYER_STATUS_PREPARED) {
			int position = 0;
			try {
				position = system_player.getCurrentPosition();
			} catch (Exception e) {
				//keep position = 0
			}
			return (position);
		}
		return -1;
	}

	/**
	 * Same state gate as OnCurrentPosition, but exceptions from getDuration are not caught here.
	 */
	public int OnGetDuration() {
		if (system_player_status_ == MEDIA_PLAYER_STATUS_PAUSE
				|| system_player_status_ == MEDIA_PLAYER_STATUS_PLAYING
				|| system_player_status_ == MEDIA_PLAYER_STATUS_PREPARED) {
			int res = system_player.getDuration();
			Log.d(TAG, "OnGetDuration = " + res);
			return res;
		}
		return -1;
	}

	/**
	 * Clears only the saved URI and surface; the player instance and status are left untouched.
	 */
	public void OnInitialize() {
		player_surface_or_surface_holder_ = null;
		uri = null;
	}

	/**
	 * Converts percent to MediaPlayer's float gain, e.g. left 50 becomes 0.5f and 100 becomes
	 * 1.0f; outside the three active states the call is only logged.
	 */
	public void OnSetVolume(int left, int right) {
		if (system_player_status_ == MEDIA_PLAYER_STATUS_PAUSE
				|| system_player_status_ == MEDIA_PLAYER_STATUS_PLAYING
				|| system_player_status_ == MEDIA_PLAYER_STATUS_PREPARED) {
			system_player.setVolume((float)(left * 0.01), (float)(right * 0.01));
		} else {
            Log.d(TAG, "OnSetVolume system_player_status_ = " + system_player_status_);
        }
	}
	
	public void OnSetMute(boolean shouldMute) {
	}
	
	/**
	 * Pauses only from PLAYING. The status changes after pause() returns, so a throwing pause
	 * leaves it at PLAYING.
	 */
	public void OnPause() {
        try {
            if (system_player_status_ == MEDIA_PLAYER_STATUS_PLAYING) {
                Log.d(TAG, "OnPause ...............");
                system_player.pause();
                system_player_status_ = MEDIA_PLAYER_STATUS_PAUSE;
            } else {
                Log.d(TAG, "OnPause invalid: " + system_player_status_);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Starts from PREPARED (first play after onPrepared) or PAUSE; other states are ignored, and
	 * exceptions keep the old status.
	 */
	public void OnResume() {
        try {
            if (system_player_status_ == MEDIA_PLAYER_STATUS_PREPARED 
                    || system_player_status_ == MEDIA_PLAYER_STATUS_PAUSE) {
                Log.d(TAG, "OnResume ...............");
                system_player.start();
                system_player_status_ = MEDIA_PLAYER_STATUS_PLAYING;
            } else {
                Log.d(TAG, "OnResume invalid: " + system_player_status_);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Releases and nulls the player; an exception from release, including when no player exists,
	 * is swallowed. The handle is zeroed regardless, which silences every callback, while the
	 * status is left as it was.
	 */
	public synchronized void OnRelease() {
		try {
			system_player.release();
			player_surface_or_surface_holder_ = null;
			system_player = null;
		} catch (Exception e) {
		}
		handler = 0;
        Log.d(TAG, "this player has been released :" + this + "  " +system_player_status_);
	}
	
	/**
	 * reset returns the existing player to IDLE with its listeners still set, so a following
	 * OnStart can call setDataSource on it with the stored URI.
	 */
	public void OnReset() {
        if (system_player != null) {
            system_player.reset();
            system_player_status_ = MEDIA_PLAYER_STATUS_IDLE;
        }
	}

	/**
	 * Seeks in milliseconds in the three active states; completion comes back asynchronously
	 * through onSeekComplete.
	 */
	public void OnSeekTo(int position) {
        try {
            if (system_player_status_ == MEDIA_PLAYER_STATUS_PLAYING 
                    || system_player_status_ == MEDIA_PLAYER_STATUS_PAUSE
                    || system_player_status_ == MEDIA_PLAYER_STATUS_PREPARED) {

                Log.d(TAG, "OnSeekTo ( " + position + ")");
                system_player.seekTo(position);
            } else {
                Log.d(TAG, "OnSeekTo invalid: " + system_player_status_);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Only records the URI; nothing is loaded until OnStart.
	 */
	public void OnSetDataSource(String uri) {
        Log.d(TAG, "OnSetDataSource : " + uri + " " + this);
		this.uri = uri;
	}
	
	/**
	 * Surface type recorded alongside the surface and passed on to setDisplayOrSurface.
	 */
	private int view_type_;
	/**
	 * With a live player, a null surface pauses playback, a STOPPED status skips attaching, and
	 * otherwise the surface is attached now. Surface and type are stored in every case so OnStart
	 * can use them later.
	 */
	public void OnSetWindow(Object surface, int set_params) {
        if (this.system_player != null) {
            if (surface == null || system_player_status_ == MEDIA_PLAYER_STATUS_STOPPED) {
                if (surface == null) {
                    OnPause();
                }
            } else {
                setDisplayOrSurface(surface, set_params);
            }
        }
		this.player_surface_or_surface_holder_ = surface;
        view_type_ = set_params;
	}

	public void OnStart() {
        Log.d(TAG, "JAVA OnStart.....");
		// Builds the player lazily after construction, OnStop or OnRelease, and registers this
		// object for all seven events.
		if (system_player == null) {
            Log.d(TAG, "OnStart new systemplayer  ");
            system_player_status_ = MEDIA_PLAYER_STATUS_IDLE;
            system_player = new MediaPlayer();
            system_player.setOnPreparedListener(this);
            system_player.setOnBufferingUpdateListener(this);
            system_player.setOnCompletionListener(this);
            system_player.setOnErrorListener(this);
            system_player.setOnInfoListener(this);
            system_player.setOnSeekCompleteListener(this);
            system_player.setOnVideoSizeChangedListener(this);
		}

		// Without a URI the player is created but nothing is prepared.
		if (system_player != null && uri != null) {
            try {
                Log.d(TAG, "OnStart : " + uri  + "  " +this);
                system_player.setLooping(false);
                system_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Log.d(TAG, "before setDataSource : " + uri + "  " + this);
                system_player.setDataSource(uri);
                Log.d(TAG, "after setDataSource : " + uri + "  " + this);
                // The surface is attached after setDataSource and before prepareAsync, while the
                // player is in its initialized state.
                if (player_surface_or_surface_holder_ != null) {
                    setDisplayOrSurface(player_surface_or_surface_holder_, view_type_);
                }
                // prepareAsync returns at once; the status only becomes PREPARED when onPrepared
                // arrives.
                system_player_status_ = MEDIA_PLAYER_STATUS_INITIAL;
                Log.d(TAG, "Onstart before prepareAsync");
                system_player.prepareAsync();
                Log.d(TAG, "Onstart after prepareAsync");
                system_player_status_ = MEDIA_PLAYER_STATUS_PREPARING;
            } catch (Exception e) { 
                Log.d(TAG, "Onstart Exception: "); 
                e.printStackTrace(); 
            }
        }
	}

	public void OnStop() {
        synchronized (this) {
            if (system_player == null) {
                return;
            }
            // Repeated stops are no-ops until OnStart rebuilds the player.
            if (system_player_status_ == MEDIA_PLAYER_STATUS_STOPPED) {
                return;
            }
            Log.d(TAG, "OnStop ...............system_player_status_=" +
                    system_player_status_);
            try {
                // PREPARED, PLAYING and PAUSE get stop(), and ERROR gets reset(), each followed by
                // a 50 ms sleep. IDLE, INITIAL and PREPARING go straight to release.
                if (system_player_status_ >= MEDIA_PLAYER_STATUS_PREPARED
                        && system_player_status_ < MEDIA_PLAYER_STATUS_ERROR) {
                    system_player.stop();
                    Thread.sleep(50);
                } else if (system_player_status_ == MEDIA_PLAYER_STATUS_ERROR) {
                    system_player.reset();
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                Log.d(TAG, "OnStop() exception");
            } finally {
                try {
                    system_player.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "system_player.release() excetion. " + e.getMessage());
                }
                system_player = null;
                system_player_status_ = MEDIA_PLAYER_STATUS_STOPPED;
                player_surface_or_surface_holder_ = null;
            }
            Log.d(TAG, "OnStop End ...............");
        }
    }

	/**
	 * Opaque native handle passed back with every event; 0 means no receiver, and each callback
	 * checks it before forwarding.
	 */
	private long handler = 0;
	public void OnSetHandler(long handler) {
        Log.d(TAG, "OnSetHandler " + handler + " " + this);
		this.handler = handler;
	}

	/**
	 * Native receivers for forwarded events, each taking the handle set by OnSetHandler.
	 */
	private native void native_NativeOnBufferingUpdate(long handler, int percentage);
	private native void native_NativeOnCompletion(long handler);
	private native void native_NativeOnError(long handler, int what, int extra);
	private native void native_NativeOnInfo(long handler, int what, int extra);
	private native void native_NativeOnPrepared(long handler, int duration);
	private native void native_NativeOnSeekComplete(long handler);
	private native void native_NativeOnVideoSizeChanged(long handler, int width, int height);
	
	private String TAG = "SystemPlayer JAVA";
}
