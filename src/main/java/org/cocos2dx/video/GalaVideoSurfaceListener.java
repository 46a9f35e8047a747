/*
 * Receives surface creation, destruction and the applied display rectangle with its full-screen
 * flag from GalaVideoSurface.
 */
package org.cocos2dx.video;

import android.view.SurfaceHolder;

public interface GalaVideoSurfaceListener {
    void surfaceCreated(SurfaceHolder holder);//surface创建成功

    void surfaceChanged(SurfaceHolder holder,int absX,int absY,
                        int width, int height,boolean isFullScreen);

    void surfaceDestroyed(SurfaceHolder holder);
}
