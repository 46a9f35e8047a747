/*
 * Common calls for both GL view kinds: layout, listener, cache and the underlying View.
 */
package com.media;

import android.view.View;

public interface IGLView {
	void destroyViewCache();
	void setOnSurfaceListener(OnSurfaceListener mGLCallback);
	void setLayoutSize(int nx, int ny, int nwidth, int nheight);

	View thisView();
	

}
