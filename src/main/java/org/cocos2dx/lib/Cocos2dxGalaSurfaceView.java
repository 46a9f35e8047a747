/*
 * Provides an OpenGL ES 2 view whose real renderer is a fixed adapter installed in the
 * constructor. Any other renderer later given to setRenderer is handed to the adapter on the GL
 * thread as a proxy. The adapter caches the GL object and config from onSurfaceCreated, so a proxy
 * set after the surface exists still gets onSurfaceCreated. Pause and resume are passed to the
 * proxy by reflection. The config chooser tries three EGL attribute lists, each looser than the
 * one before, and takes the first that matches.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxGalaSurfaceView extends GLSurfaceView {

	private AdapterRenderer mRenderer;
	
	// Constructors

	public Cocos2dxGalaSurfaceView(Context context) {
		super(context);

		this.setEGLContextClientVersion(2);

		// Asks for RGBA 8-8-8-8 with a 16-bit depth buffer and an 8-bit stencil buffer.
		this.setEGLConfigChooser(new GalaEGLConfigChooser(8, 8, 8, 8, 16, 8));
		mRenderer = new AdapterRenderer();
		this.setRenderer(mRenderer);
	}

	public Cocos2dxGalaSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setEGLContextClientVersion(2);

		this.setEGLConfigChooser(new GalaEGLConfigChooser(8, 8, 8, 8, 16, 8));
		mRenderer = new AdapterRenderer();
		this.setRenderer(mRenderer);
	}

	@Override
	public void onPause() {
		// The pause hook is queued on the GL thread, and the render mode then switches to
		// on-demand, so no frames are drawn unless requested.
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				mRenderer.handleOnPause();
			}
		});
		this.setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Continuous rendering is restored before the resume hook is queued.
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);

		queueEvent(new Runnable() {

			@Override
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	// A user renderer is wrapped by the adapter instead of replacing it
	@Override
	public void setRenderer(final Renderer renderer) {
		
		// Only the adapter reaches GLSurfaceView.setRenderer, which accepts a renderer just once;
		// every other renderer becomes the adapter's proxy, and is dropped if mRenderer is still
		// null.
		if(!(renderer instanceof AdapterRenderer)){
			if(mRenderer != null){
				queueEvent(new Runnable() {
					@Override
					public void run() {
						// Checked again because this runs later, on the GL thread.
						if (mRenderer != null)
							mRenderer.setProxy(renderer);
					}
				});
			}
		}else{
			super.setRenderer(renderer);
		}
	}

	class AdapterRenderer implements Renderer{

		private Renderer mUserRenderer;
		private GL10 mGL10;
		private EGLConfig mConfig;
		/**
		 * Calls a no-argument handleOnPause method on the user renderer by reflection, since
		 * Renderer itself declares no such method.
		 */
		public void handleOnPause(){
			if(mUserRenderer != null)
				Cocos2dxReflectionHelper.invokeInstanceMethod(mUserRenderer, "handleOnPause", new Class<?>[] {}, null); 
		}
		public void handleOnResume(){
			if(mUserRenderer != null)
				Cocos2dxReflectionHelper.invokeInstanceMethod(mUserRenderer, "handleOnResume", new Class<?>[] {}, null); 
		}
		@Override
		public void onDrawFrame(GL10 gl) {
			if(mUserRenderer != null)
				mUserRenderer.onDrawFrame(gl);
		}
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if(mUserRenderer != null)
				mUserRenderer.onSurfaceChanged(gl, width, height);
		}
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Cached so that setProxy can replay onSurfaceCreated for a renderer that arrives
			// after the surface exists.
			mGL10 = gl;
			mConfig = config;
			if(mUserRenderer != null)
				mUserRenderer.onSurfaceCreated(mGL10, mConfig);
		}
		
		/**
		 * Runs on the GL thread through queueEvent; only onSurfaceCreated is replayed, not
		 * onSurfaceChanged.
		 */
		public void setProxy(Renderer renderer){
			mUserRenderer = renderer;
			if(mUserRenderer != null && mGL10 != null){
				mUserRenderer.onSurfaceCreated(mGL10, mConfig);
			}
		}
	}
	
	
	private class GalaEGLConfigChooser implements EGLConfigChooser{

		private int[] mConfigAttributes;
		/**
		 * Renderable-type bit for OpenGL ES 2, which EGL10 has no constant for.
		 */
		private final int EGL_OPENGL_ES2_BIT = 4;
		private final int EGL_OPENGL_ES3_BIT = 64;
		
		public GalaEGLConfigChooser(int redSize, int greenSize, int blueSize,
				int alphaSize, int depthSize, int stencilSize){
			
			// Order is red, green, blue, alpha, depth, stencil, matching the indexes read in
			// chooseConfig.
			mConfigAttributes = new int[]{redSize, greenSize, blueSize,alphaSize, depthSize, stencilSize};
		}
		public GalaEGLConfigChooser(int[] attrs){
			mConfigAttributes = attrs;
		}
		
		/**
		 * Asks for at most one matching config and returns null when the call fails or reports
		 * zero matches.
		 */
		private EGLConfig doChooseConfig(EGL10 egl, EGLDisplay disp, int[] attrs){
		    EGLConfig[] configs = new EGLConfig[1];
		    int[] numConfigs = new int[1];
		    if (egl.eglChooseConfig(disp, attrs, configs, 1, numConfigs) && numConfigs[0] > 0)
		    	return configs[0];
			
			return null;
		}
		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay disp) {
			
			EGLConfig config = null; 
			
			// Second list: a depth below 24 is kept, otherwise 16 is used, so 24 becomes 16 while
			// the default 16 repeats the first list; the third asks only for ES 2 support.
			int[][] attrs = new int[][]{
					
				new int[]{EGL10.EGL_RED_SIZE, mConfigAttributes[0], 
						  EGL10.EGL_GREEN_SIZE, mConfigAttributes[1], 
						  EGL10.EGL_BLUE_SIZE, mConfigAttributes[2], 
						  EGL10.EGL_ALPHA_SIZE, mConfigAttributes[3], 
						  EGL10.EGL_DEPTH_SIZE, mConfigAttributes[4],
						  EGL10.EGL_STENCIL_SIZE, mConfigAttributes[5], 
						  EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, 
						  EGL10.EGL_NONE},
				new int[]{EGL10.EGL_RED_SIZE, mConfigAttributes[0], 
						  EGL10.EGL_GREEN_SIZE, mConfigAttributes[1], 
						  EGL10.EGL_BLUE_SIZE, mConfigAttributes[2], 
						  EGL10.EGL_ALPHA_SIZE, mConfigAttributes[3], 
						  EGL10.EGL_DEPTH_SIZE, mConfigAttributes[4] < 24 ? mConfigAttributes[4]:16,
						  EGL10.EGL_STENCIL_SIZE, mConfigAttributes[5], 
						  EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, 
						  EGL10.EGL_NONE},
				new int[]{EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, 
						  EGL10.EGL_NONE},  
			};
			
			// The first list that yields a config wins; later lists are not tried.
			for(int[] attr : attrs){
				config = doChooseConfig(egl, disp, attr);
				if(config != null){
					break;
				}
			}
			
			// A null config is still returned after the error is logged.
			if(config == null)Log.e("device_policy", "Can not select an EGLConfig for rendering.");
			
			return config;
		}

	}
}
