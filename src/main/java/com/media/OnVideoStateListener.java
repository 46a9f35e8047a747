/*
 * MoviePlayer reports playback completion, video size changes and errors through these callbacks.
 */
package com.media;

public interface OnVideoStateListener {
    void onCompletion(MoviePlayer mp);

    void onSizeChanged(MoviePlayer mp, int width, int height);

    void onError(MoviePlayer mp);
}
