/*
 * Callbacks for a surface's creation, size change and destruction, each receiving its
 * SurfaceHolder.
 */
package com.media;

import android.view.SurfaceHolder;

public interface OnSurfaceListener {
    void surfaceCreated(SurfaceHolder holder);

    void surfaceChanged(SurfaceHolder holder, int format, int width);

    void surfaceDestroyed(SurfaceHolder holder);
}
