/*
 * Wraps one of two playback backends behind a single API: the platform MediaPlayer, or VideoPlayer
 * when it is requested and the device runs API 16 or later. Every public method dispatches on
 * useVideoPlayer to whichever backend is active. Backend callbacks are reposted through a Handler
 * on the constructing thread's Looper, so OnVideoStateListener methods run on that thread. A data
 * source must be set before play. Listeners are attached to the backend instance that exists when
 * they are set.
 */
package com.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

/**
 * Video播放
 *
 */
public class MoviePlayer {
    private MediaPlayer mediaPlayer;
    private VideoPlayer videoPlayer;
    /**
     * Fixed at construction; it selects which of the two fields above is in use, and the other
     * stays null.
     */
    private boolean useVideoPlayer = false;

    private OnVideoStateListener videoStateListener;
    private Handler handler;

    public MoviePlayer(boolean useVideoPlayer) {
        // Both conditions must hold, so passing true on a device below API 16 still falls back to
        // MediaPlayer.
        this.useVideoPlayer = useVideoPlayer && (Build.VERSION.SDK_INT >= 16);

        // Looper.myLooper() is the calling thread's looper, so listener events are delivered on
        // the thread that built this object.
        this.handler = new Handler(Looper.myLooper());
        // Both backends are still null here, so reset only creates the chosen one.
        reset();
    }

    public boolean isPlaying() {
        if (!this.useVideoPlayer) {
            return this.mediaPlayer.isPlaying();
        } else {
            return this.videoPlayer.isPlaying();
        }
    }

    public void play() {
        if (!this.useVideoPlayer) {
            // Preparation is asynchronous and start is deferred to the prepared callback, so a
            // data source must already be set when play is called.
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            this.mediaPlayer.prepareAsync();
        } else {
            this.videoPlayer.play();
        }
    }

    /**
     * Only the active backend is released, and its field is nulled so a second call does nothing.
     */
    public void release() {
        if (!this.useVideoPlayer) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } else {
            if (this.videoPlayer != null) {
                this.videoPlayer.destroy();
                this.videoPlayer = null;
            }
        }
    }

    /**
     * Replaces the active backend with a fresh instance, so any listener and surface set earlier
     * stay on the old one and must be set again.
     */
    public void reset() {
        this.release();

        if (!this.useVideoPlayer || (Build.VERSION.SDK_INT < 16)) {
            this.mediaPlayer = new MediaPlayer();
        } else {
            this.videoPlayer = new VideoPlayer();
        }
    }

    public void setDataSource(Context context, int resId) {
        String rawFile = "android.resource://" + context.getPackageName() + "/" + resId;
        setDataSource(context, Uri.parse(rawFile));
    }

    public void setDataSource(Context context, Uri uri) {
        if (!this.useVideoPlayer) {
            try {
                this.mediaPlayer.setDataSource(context, uri);
            } catch (IOException e) {
                // On IOException the error is printed, and if a listener is set, onError fires at
                // once on the caller's thread rather than through the handler; other exceptions
                // propagate.
                e.printStackTrace();
                if (videoStateListener != null) {
                    videoStateListener.onError(this);
                }
            }
        } else {
            this.videoPlayer.setDataSource(context, uri);
        }
    }

    public void setOnVideoStateListener(OnVideoStateListener listener) {
        // The listener lives in a field that the posted runnables read when they run, so replacing
        // it redirects events from callbacks already installed, and setting null silences them.
        videoStateListener = listener;
        if (!this.useVideoPlayer) {
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                public boolean onError(final MediaPlayer mp, final int what,
                                       final int extra) {
                    // Posting moves the call off the player's callback thread, and the null check
                    // runs only when the runnable executes, since the listener may have been
                    // cleared meanwhile.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (videoStateListener != null) {
                                videoStateListener
                                        .onError(MoviePlayer.this);
                            }
                        }
                    });
                    // Returning false tells MediaPlayer the error was not handled, so it then also
                    // calls the completion listener.
                    return false;
                }
            });

            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    // Detaches the surface as soon as playback ends, before the listener is
                    // notified.
                    mp.setSurface(null);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (videoStateListener != null) {
                                videoStateListener
                                        .onCompletion(MoviePlayer.this);
                            }
                        }
                    });
                }
            });

            this.mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                public void onVideoSizeChanged(MediaPlayer mp, final int width,
                                               final int height) {
                    // width and height are final so the posted runnable reports the values from
                    // this callback.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (videoStateListener != null) {
                                videoStateListener.onSizeChanged(
                                        MoviePlayer.this, width, height);
                            }
                        }
                    });
                }
            });
        } else {
            // VideoPlayer events arrive through a single listener object and are reposted the same
            // way as the MediaPlayer ones.
            this.videoPlayer.setOnVideoListener(new VideoPlayer.OnVideoListener() {

                public void onCompletion(VideoPlayer mp) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (videoStateListener != null) {
                                videoStateListener.onCompletion(MoviePlayer.this);
                            }
                        }

                    });
                }

                public void onError(VideoPlayer mp) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoStateListener != null) {
                                videoStateListener.onError(MoviePlayer.this);
                            }
                        }

                    });
                }

                public void onSizeChanged(VideoPlayer mp, final int width,
                                          final int height) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoStateListener != null) {
                                videoStateListener.onSizeChanged(MoviePlayer.this, width, height);
                            }
                        }

                    });
                }
            });
        }
    }

    public void setSurface(Surface surface) {
        if (!this.useVideoPlayer) {
            this.mediaPlayer.setSurface(surface);
        } else {
            this.videoPlayer.setSurface(surface);
        }
    }

    public void stop() {
        if (!this.useVideoPlayer) {
            this.mediaPlayer.stop();
        } else {
            this.videoPlayer.stop();
        }
    }
}
