/*
 * Wraps one GL view, surface or texture based, and positions it inside a FrameLayout parent.
 * Callers set an area rectangle and, optionally, a fixed content size. When both fixed dimensions
 * are positive, the view takes that aspect ratio, fitted and centred in the area. The mSuface
 * fields keep the requested area and fixed size, so each setter can change one and reuse the
 * other. The mDisplay fields keep the rectangle actually applied to the view.
 */
package com.media;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class GLViewJoke {

	protected IGLView mGLView;

	protected int mSufaceX = 0;
	protected int mSufaceY = 0;
	protected int mSufaceWidth = 0;
	protected int mSufaceHeight = 0;
	protected int mSufaceFixedWidth = 0;
	protected int mSufaceFixedHeight = 0;
	protected int mDisplayX = 0;
	protected int mDisplayY = 0;
	protected int mDisplayWidth = 0;
	protected int mDisplayHeight = 0;

	protected boolean mUseTexture = false;

	public GLViewJoke(Activity activity, boolean useTexture) {

		mUseTexture = useTexture;

		if (!mUseTexture) {
			mGLView = new GLViewSurface(activity);
		} else {
			mGLView = new GLViewTexture(activity);
		}
	}

	/**
	 * Nothing happens when the area matches the stored one.
	 */
	public void setFixedViewSize(int x, int y, int width, int height) {
		if ((x != mSufaceX) || (y != mSufaceY) || (width != mSufaceWidth) || (height != mSufaceHeight))
			_setFixedViewSize(x, y, width, height, mSufaceFixedWidth, mSufaceFixedHeight);
	}

	public void setFixedViewSize(int width, int height) {
		if (width != mSufaceFixedWidth || height != mSufaceFixedHeight) {
			_setFixedViewSize(mSufaceX, mSufaceY, mSufaceWidth, mSufaceHeight, width, height);
		}
	}

	// Re-applies the current size settings to the view
	public void notifyViewSize() {
		_setFixedViewSize(mSufaceX, mSufaceY, mSufaceWidth, mSufaceHeight, mSufaceFixedWidth, mSufaceFixedHeight);
	}

	protected void _setFixedViewSize(int x, int y, int width, int height, int fixedWidth, int fixedHeight) {
		Log.v("cocos", "oo-->> _setFixedViewSize " + x + "  " + y + "   " + width + "   " + height + "   " + fixedWidth
				+ "  " + fixedHeight);
		
		// A zero or negative fixed dimension turns fitting off, and the view fills the whole area.
		if (fixedWidth <= 0 || fixedHeight <= 0) {

			mSufaceFixedWidth = fixedWidth;
			mSufaceFixedHeight = fixedHeight;
			mSufaceX = x;
			mSufaceY = y;
			mSufaceWidth = width;
			mSufaceHeight = height;

			_setLayoutViewSize(x, y, width, height);

		} else {
			// Fit the fixed aspect ratio inside the area and center it
			int realWidth = 0;
			int realHeight = 0;
			// Example: an area of 1920x1080 with a fixed size of 4x3 gives 1.78 > 1.33, so the
			// width is cut to 4*1080/3 = 1440 and the height stays 1080; integer division
			// truncates. A zero area dimension makes this double ratio infinite or NaN instead of
			// throwing, and both sizes come out 0 in either branch.
			if (width * 1.0 / height > fixedWidth * 1.0 / fixedHeight) {
				realWidth = fixedWidth * height / fixedHeight;
				realHeight = height;
			} else {
				realHeight = fixedHeight * width / fixedWidth;
				realWidth = width;
			}

			mSufaceX = x;
			mSufaceY = y;
			mSufaceWidth = width;
			mSufaceHeight = height;
			mSufaceFixedWidth = fixedWidth;
			mSufaceFixedHeight = fixedHeight;

			// Half of the leftover space goes before the content on each axis; in the example
			// above x moves right by ceil(480*0.5) = 240 and y by round(0) = 0.
			_setLayoutViewSize(x + (int) Math.ceil((width - realWidth) * 0.5f), y + Math.round((height - realHeight) * 0.5f),
					realWidth, realHeight);
		}
	}

	/**
	 * The getters below return these applied values, not the requested area.
	 */
	protected void _setLayoutViewSize(int x, int y, int width, int height) {
		Log.v("cocos", "oo-->> setLayoutSize   " + x + "   " + y + "   " + width + "  " + height);

		IGLView view = mGLView;
		this.mDisplayX = x;
		this.mDisplayY = y;
		this.mDisplayWidth = width;
		this.mDisplayHeight = height;
		
		view.setLayoutSize(x, y, width, height);
	}

	public void setVisibility(int visible) {
		mGLView.thisView().setVisibility(visible);
	}

	public int getWidth() {
		return this.mDisplayWidth;
	}

	public int getHeight() {
		return this.mDisplayHeight;
	}

	public int getLeft() {
		return this.mDisplayX;
	}

	public int getTop() {
		return this.mDisplayY;
	}

	public void addViewTo(FrameLayout parentView) {
		parentView.addView(mGLView.thisView());
	}

	public void addViewTo(FrameLayout parentView, int index) {
		parentView.addView(mGLView.thisView(), index);
	}

	public void removeViewFrom(FrameLayout parentView) {
		parentView.removeView(mGLView.thisView());
	}

	public void destroyViewCache() {
		mGLView.destroyViewCache();
	}

	public void setOnSurfaceListener(OnSurfaceListener onSurfaceListener) {
		mGLView.setOnSurfaceListener(onSurfaceListener);
	}

}
