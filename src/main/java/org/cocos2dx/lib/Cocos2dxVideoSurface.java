/*
 * Adapts a GL view's surface events into protected hooks for subclasses. The view registers itself
 * as its own surface listener, and the final listener methods forward to the empty hooks. The
 * surfaceActive flag picks between first create/destroy and wake-up/sleep; it is changed only
 * through setSurfaceActive.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.SurfaceHolder;

import com.media.GLViewJoke;
import com.media.OnSurfaceListener;

public class Cocos2dxVideoSurface extends GLViewJoke implements OnSurfaceListener {

	/**
	 * Read when the surface is created or destroyed to choose which hook runs.
	 */
	private boolean surfaceActive = false;
	
	public Cocos2dxVideoSurface(Activity activity) {
		this(activity, false);
	}

	public Cocos2dxVideoSurface(Activity activity, boolean useTexture) {
		super(activity, useTexture);
		// Registers this object so the final listener methods below receive the surface events.
		super.setOnSurfaceListener(this);
	}

	public boolean isSurfaceActive(){
		return surfaceActive;
	}
	
	public void setSurfaceActive(boolean active){
		this.surfaceActive = active;
	}
	
	
	
	protected void onSurfaceChanged(SurfaceHolder surfaceHolder,
			int x, int y, int width, int height) {
		
	}

	protected void onSurfaceCreated(SurfaceHolder surfaceHolder) {
		
	}

	protected void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
		
	}

	protected void onSurfaceSleep(SurfaceHolder surfaceHolder) {
		
	}

	protected void onSurfaceWakeUp(SurfaceHolder surfaceHolder) {
		
	}
		
	/* (non-Javadoc)
	 * @see com.media.OnSurfaceListener#surfaceChanged(android.view.SurfaceHolder, int, int)
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder surfaceHolder,
			int format, int width) {
		// Passes the view's own position and size, not the format and width it receives.
		onSurfaceChanged(surfaceHolder, getLeft(), getTop(), getWidth(), getHeight());
	}

	/* (non-Javadoc)
	 * @see com.media.OnSurfaceListener#surfaceCreated(android.view.SurfaceHolder)
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		// With surfaceActive true, a recreated surface calls onSurfaceWakeUp instead of
		// onSurfaceCreated.
		if (!surfaceActive) {
			onSurfaceCreated(surfaceHolder);
		} else {
			onSurfaceWakeUp(surfaceHolder);
		}
	}

	/* (non-Javadoc)
	 * @see com.media.OnSurfaceListener#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// With surfaceActive true, destruction is reported as onSurfaceSleep.
		if (!surfaceActive) {
			onSurfaceDestroyed(surfaceHolder);
		} else {
			onSurfaceSleep(surfaceHolder);
		}
	}

}
