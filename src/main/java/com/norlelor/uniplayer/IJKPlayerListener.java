/*
 * Bridges ijkplayer IMediaPlayer events to native code in the same way. Each public listener field
 * logs its event and forwards it to the matching native method. Timed text is the exception: it is
 * only logged and never reaches native code. Because the callbacks call native methods, the
 * library holding them must be loaded before the player fires any event.
 */
package com.norlelor.uniplayer;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class IJKPlayerListener {
    private static String TAG = "IJKPlayerListener";
    /**
     * Not read or written by any Java code in this class.
     */
    public long mNativeListener;

    public native void nativeOnBufferingUpdate(IMediaPlayer iMediaPlayer, int percent);

    public native void nativeOnCompletion(IMediaPlayer iMediaPlayer);

    public native void nativeOnError(IMediaPlayer iMediaPlayer, int what, int extra);

    public native void nativeOnInfo(IMediaPlayer iMediaPlayer, int what, int extra);

    public native void nativeOnPrepared(IMediaPlayer iMediaPlayer);

    public native void nativeOnSeekComplete(IMediaPlayer iMediaPlayer);

    public native void nativeOnVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height);

    /**
     * Listener fields are instance initializers. All of them, including those declared after the
     * constructor, are created before the constructor body runs.
     */
    public IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            Log.d(IJKPlayerListener.TAG, "onPrepared(" + iMediaPlayer + ")");
            IJKPlayerListener.this.nativeOnPrepared(iMediaPlayer);
        }
    };
    public IMediaPlayer.OnTimedTextListener mOnTimedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {
            // Calls getText() on the timed text, so the text object passed in must be non-null.
            Log.d(IJKPlayerListener.TAG, "onTimedText(" + iMediaPlayer + "," + ijkTimedText.getText() + ")");
        }
    };

    /**
     * Only logs; every listener field is already built by the time this runs.
     */
    public IJKPlayerListener() {
        Log.d(TAG, "IJKPlayerListener constructor!");
    }

    public IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            Log.d(IJKPlayerListener.TAG, "onInfo(" + iMediaPlayer + "," + what + "," + extra + ")");
            IJKPlayerListener.this.nativeOnInfo(iMediaPlayer, what, extra);
            // Always returns true to the player, whatever the native side did.
            return true;
        }
    };
    public IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            Log.d(IJKPlayerListener.TAG, "onError(" + iMediaPlayer + ", " + what + ", " + extra + ")");
            IJKPlayerListener.this.nativeOnError(iMediaPlayer, what, extra);
            // The native handler's outcome is not fed back; the player always receives true.
            return true;
        }
    };
    public IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            Log.d(IJKPlayerListener.TAG, "onVideoSizeChanged(" + iMediaPlayer + ", " + width + ", " + height + ")");
            IJKPlayerListener.this.nativeOnVideoSizeChanged(iMediaPlayer, width, height);
        }
    };
    public IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            Log.d(IJKPlayerListener.TAG, "onSeekComplete(" + iMediaPlayer + ")");
            IJKPlayerListener.this.nativeOnSeekComplete(iMediaPlayer);
        }
    };
    public IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            Log.d(IJKPlayerListener.TAG, "onBufferingUpdate(" + iMediaPlayer + ", " + percent + ")");
            IJKPlayerListener.this.nativeOnBufferingUpdate(iMediaPlayer, percent);
        }
    };
    public IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Log.d(IJKPlayerListener.TAG, "onCompletion(" + iMediaPlayer + ")");
            IJKPlayerListener.this.nativeOnCompletion(iMediaPlayer);
        }
    };
}
