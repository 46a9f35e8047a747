/*
 * Pause and resume hooks that the surface view's dispatcher calls on the GL thread.
 */
package com.norlelor.glsurface;

public interface IGalaRenderer {

    void handleOnPause();
    void handleOnResume();

}
