/*
 * Bridges android.media.MediaPlayer events to native code. Each of the seven public listener
 * fields logs its event and passes it, with the same arguments, to the matching native method. A
 * caller registers these fields on a MediaPlayer, and the native library then receives the
 * callbacks. The native methods must already be linked when an event fires, or the call throws
 * UnsatisfiedLinkError.
 */
package com.norlelor.uniplayer;

import android.media.MediaPlayer;
import android.util.Log;

public class AndroidPlayerListener {
    private static String TAG = "AndroidPlayerListener";
    /**
     * Not read or written by any Java code in this class.
     */
    public long mNativeListener;
    /**
     * Each listener object is created per AndroidPlayerListener instance, so it forwards to its
     * own outer instance's native methods.
     */
    public MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(AndroidPlayerListener.TAG, "OnPrepared(" + mp + ")");
            AndroidPlayerListener.this.nativeOnPrepared(mp);
        }
    };
    public MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.d(AndroidPlayerListener.TAG, "onInfo(" + mp + ", " + what + ", " + extra + ")");
            AndroidPlayerListener.this.nativeOnInfo(mp, what, extra);
            // Returning true tells MediaPlayer that the info event was handled.
            return true;
        }
    };
    public MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Log.d(AndroidPlayerListener.TAG, "onSeekComplete(" + mp + ")");
            AndroidPlayerListener.this.nativeOnSeekComplete(mp);
        }
    };
    public MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Log.d(AndroidPlayerListener.TAG, "onBufferingUpdate(" + mp + ", " + percent + ")");
            AndroidPlayerListener.this.nativeOnBufferingUpdate(mp, percent);
        }
    };
    public MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Log.d(AndroidPlayerListener.TAG, "onVideoSizeChanged(" + mp + ", " + width + ", " + height + ")");
            AndroidPlayerListener.this.nativeOnVideoSizeChanged(mp, width, height);
        }
    };
    public MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(AndroidPlayerListener.TAG, "onCompletion(" + mp + ")");
            AndroidPlayerListener.this.nativeOnCompletion(mp);
        }
    };
    public MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(AndroidPlayerListener.TAG, "onError(" + mp + ", " + what + ", " + extra + ")");
            AndroidPlayerListener.this.nativeOnError(mp, what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // OnCompletionListener for it.
            return true;
        }
    };

    /**
     * Declared only; their bodies live in a native library and are reached through JNI with this
     * object as the receiver.
     */
    public native void nativeOnBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    public native void nativeOnCompletion(MediaPlayer mediaPlayer);

    public native void nativeOnError(MediaPlayer mediaPlayer, int what, int extra);

    public native void nativeOnInfo(MediaPlayer mediaPlayer, int what, int extra);

    public native void nativeOnPrepared(MediaPlayer mediaPlayer);

    public native void nativeOnSeekComplete(MediaPlayer mediaPlayer);

    public native void nativeOnVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);
}
