/*
 * Builds a GL view, backed by a TextureView when use_texture is true and by a SurfaceView
 * otherwise, attaches the surface listener and returns it as a plain View.
 */
package com.media;

import android.content.Context;
import android.view.View;

public class GLVideoTools {

	public static View createVedeoView(Context context, OnSurfaceListener callback, boolean use_texture) {
		IGLView glView;
		if (!use_texture) {
			glView = new GLViewSurface(context);
			glView.setOnSurfaceListener(callback);
		} else {
			glView = new GLViewTexture(context);
			glView.setOnSurfaceListener(callback);
		}
		
		return glView.thisView();
	}

}
