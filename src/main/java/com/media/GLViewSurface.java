/*
 * A SurfaceView that places itself in a FrameLayout parent through layout params and forwards its
 * surface lifecycle to an OnSurfaceListener. setLayoutSize applies new params only when the
 * rectangle changed. A new size is left to the system's surfaceChanged callback, which notifies
 * the listener, while an unchanged size is reported to the listener directly. surfaceCreated
 * reapplies the stored rectangle, and surfaceChanged pins the buffer to the reported size before
 * notifying.
 */
package com.media;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class GLViewSurface extends SurfaceView implements SurfaceHolder.Callback, IGLView {

	/**
	 * Last rectangle applied as layout params; all zero until the first setLayoutSize.
	 */
	protected int mSufaceX = 0;
	protected int mSufaceY = 0;
	protected int mSufaceWidth = 0;
	protected int mSufaceHeight = 0;

	private OnSurfaceListener surfaceListener;

	@Override
	public void setOnSurfaceListener(OnSurfaceListener cb) {
		surfaceListener = cb;
	}

	public GLViewSurface(Context context) {
		this(context, null);
	}

	public GLViewSurface(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.clearAnimation();
		setFocusable(false);
		setFocusableInTouchMode(false);

		this.setBackgroundColor(0);

		this.getHolder().setFormat(PixelFormat.RGB_888);
		this.getHolder().addCallback(this); // 制定callback回调
	}

	@Override
	public void destroyViewCache() {
		this.destroyDrawingCache();
	}

	protected void notifySurfaceViewSizeChanged(int viewWidth, int viewHeight) {
		Log.v("cocos", "ooo>>> notifySurfaceViewChanged >>> start   " + viewWidth + "   " + viewHeight);
		if (null != surfaceListener) {
			surfaceListener.surfaceChanged(getHolder(), viewWidth, viewHeight);
		}
	}

	@Override
	public void setLayoutSize(int nx, int ny, int nwidth, int nheight) {
		// With the same size, the system sends no surfaceChanged, so the listener is told here
		// instead.
		if ((nwidth != mSufaceWidth) || (nheight != mSufaceHeight)) {
			setViewSize(false, nx, ny, nwidth, nheight);
		} else {
			setViewSize(false, nx, ny, nwidth, nheight);
			notifySurfaceViewSizeChanged(nwidth, nheight);
		}
	}

	protected void setViewSize(boolean createSurface, int nx, int ny, int nwidth, int nheight) {
		Log.v("cocos", "ooo>>> setRealViewSize >>> start   " + nwidth + "   " + nheight);

		// createSurface forces the params to be set again even when the rectangle matches the
		// stored one.
		if ((createSurface) || (nx != mSufaceX) || (ny != mSufaceY) || (nwidth != mSufaceWidth) || (nheight != mSufaceHeight)) {
			mSufaceX = nx;
			mSufaceY = ny;
			mSufaceWidth = nwidth;
			mSufaceHeight = nheight;

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nwidth, nheight);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.setMargins(nx, ny, nx + nwidth, ny + nheight);
			this.setLayoutParams(layoutParams);
			this.invalidate();

		}
	}

	// 安卓java原生函数
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		holder.setKeepScreenOn(true);

		// Only a stored size above 1x1 is reapplied; before any setLayoutSize, the view keeps
		// whatever params it already has.
		if (mSufaceWidth > 1 && mSufaceHeight > 1) {
			setViewSize(true, mSufaceX, mSufaceY, mSufaceWidth, mSufaceHeight);
		}

		if (null != surfaceListener) {
			surfaceListener.surfaceCreated(getHolder());
		}
	}

	// 安卓java原生函数
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.v("cocos", "ooo>>> surfaceChanged   " + width + "   " + height);
		// Locks the buffer to the reported size before the listener sees it.
		holder.setFixedSize(width, height);
		notifySurfaceViewSizeChanged(width, height);
	}

	// 安卓java原生函数
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (null != surfaceListener) {
			Log.v("cocos", "ooo>>> surfaceDestroyed    " + getHolder());
			surfaceListener.surfaceDestroyed(getHolder());
		}
	}

	@Override
	public View thisView() {
		return this;
	}
}
