package org.cocos2dx.lib;

import android.app.Activity;
import android.view.SurfaceHolder;

import com.media.GLViewJoke;
import com.media.OnSurfaceListener;

/**
 * Turns surface callbacks into protected hooks for subclasses; surfaceActive decides between
 * create/destroy and wake-up/sleep.
 */
public class Cocos2dxVideoSurface extends GLViewJoke implements OnSurfaceListener {

	private boolean surfaceActive = false;
	
	public Cocos2dxVideoSurface(Activity paramActivity) {
		this(paramActivity, false);
	}

	public Cocos2dxVideoSurface(Activity paramActivity, boolean paramBoolean) {
		super(paramActivity, paramBoolean);
		// Registers itself so the final listener methods below receive the surface events.
		super.setOnSurfaceListener(this);
	}

	public boolean isSurfaceActive(){
		return surfaceActive;
	}
	
	public void setSurfaceActive(boolean active){
		this.surfaceActive = active;
	}
	
	
	
	protected void onSurfaceChanged(SurfaceHolder paramSurfaceHolder,
			int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		
	}

	protected void onSurfaceCreated(SurfaceHolder paramSurfaceHolder) {
		
	}

	protected void onSurfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		
	}

	protected void onSurfaceSleep(SurfaceHolder paramSurfaceHolder) {
		
	}

	protected void onSurfaceWakeUp(SurfaceHolder paramSurfaceHolder) {
		
	}
		
	/* (non-Javadoc)
	 * @see com.media.OnSurfaceListener#surfaceChanged(android.view.SurfaceHolder, int, int)
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder paramSurfaceHolder,
			int paramInt, int paramInt2) {
		// Passes the view's left, top, width and height instead of the values given to this
		// callback.
		onSurfaceChanged(paramSurfaceHolder, getLeft(), getTop(), getWidth(), getHeight());
	}

	/* (non-Javadoc)
	 * @see com.media.OnSurfaceListener#surfaceCreated(android.view.SurfaceHolder)
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		// An active surface being created again is reported as a wake-up, not a fresh creation.
		if (!surfaceActive) {
			onSurfaceCreated(paramSurfaceHolder);
		} else {
			onSurfaceWakeUp(paramSurfaceHolder);
		}
	}

	/* (non-Javadoc)
	 * @see com.media.OnSurfaceListener#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		// While the surface is active, destruction is reported as sleep rather than destruction.
		if (!surfaceActive) {
			onSurfaceDestroyed(paramSurfaceHolder);
		} else {
			onSurfaceSleep(paramSurfaceHolder);
		}
	}

}
