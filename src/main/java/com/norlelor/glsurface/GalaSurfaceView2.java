/*
 * A GLSurfaceView that asks for an OpenGL ES 2 context, picks an EGL config through a fallback
 * chain, and installs its own inner dispatcher as the GL renderer. Renderers passed later through
 * setRenderer are handed to that dispatcher on the GL thread with queueEvent, and it forwards draw
 * and surface callbacks to whichever renderer it currently holds. Because the dispatcher keeps the
 * GL and config from onSurfaceCreated, a renderer installed after the surface exists still gets
 * onSurfaceCreated. Pause and resume reach the held renderer only if it implements IGalaRenderer,
 * and they switch the render mode between when-dirty and continuous.
 */
package com.norlelor.glsurface;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GalaSurfaceView2 extends GLSurfaceView {
    private RenderDispatcher renderer;

    /**
     * Chooses an EGL config by trying attribute lists from strictest to loosest and taking the
     * first that eglChooseConfig matches.
     */
    class ConfigChooser implements EGLConfigChooser {
        private int[] attribs;
        private final int samples = 4;
        private final int depthLimit = 64;

        /**
         * The array order is red, green, blue, alpha, depth, stencil, and chooseConfig reads
         * attribs[0] to attribs[5] by these positions.
         */
        public ConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
            this.attribs = new int[]{red, green, blue, alpha, depth, stencil};
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            // Tried in order: requested sizes, depth of 24 or more lowered to 16, then any ES2 config
            int[][] priorities = new int[][] {
                    new int[] {
                            EGL10.EGL_RED_SIZE, this.attribs[0],
                            EGL10.EGL_GREEN_SIZE, this.attribs[1],
                            EGL10.EGL_BLUE_SIZE, this.attribs[2],
                            EGL10.EGL_ALPHA_SIZE, this.attribs[3],
                            EGL10.EGL_DEPTH_SIZE, this.attribs[4],
                            EGL10.EGL_STENCIL_SIZE, this.attribs[5],
                            EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                            EGL10.EGL_NONE
                    },
                    new int[] {
                            EGL10.EGL_RED_SIZE, this.attribs[0],
                            EGL10.EGL_GREEN_SIZE, this.attribs[1],
                            EGL10.EGL_BLUE_SIZE, this.attribs[2],
                            EGL10.EGL_ALPHA_SIZE, this.attribs[3],
                            EGL10.EGL_DEPTH_SIZE, (this.attribs[4] < 24) ? this.attribs[4] : 16,
                            EGL10.EGL_STENCIL_SIZE, this.attribs[5],
                            EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                            EGL10.EGL_NONE
                    },
                    new int[] {
                            EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                            EGL10.EGL_NONE
                    }
            };

            EGLConfig config;
            // Returns the first list that yields a config; with the constructors' depth of 16, the
            // first two lists are identical because 16 is below 24, so only a requested depth such
            // as 24 makes the second try differ by asking for 16.
            for (int[] priority : priorities) {
                config = this.chooseWithAttribs(egl, display, priority);
                if (config != null) {
                    return config;
                }
            }
            // Reached only when even the bare ES2 list matches nothing.
            Log.e("device_policy", "Can not select an EGLConfig for rendering.");
            return null;
        }

        /**
         * Asks for at most one config and returns null both when the call fails and when it
         * reports zero matches.
         */
        private EGLConfig chooseWithAttribs(EGL10 egl, EGLDisplay display, int[] attribs) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            if (!egl.eglChooseConfig(display, attribs, configs, 1, numConfig)) {
                return null;
            }
            return (numConfig[0] > 0) ? configs[0] : null;
        }
    }

    public GalaSurfaceView2(Context context) {
        super(context);
        // The client version and config chooser must be set before setRenderer, which
        // GLSurfaceView rejects afterwards; the dispatcher field is assigned first so the
        // overridden setRenderer sees a RenderDispatcher and passes it to super.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 8));
        renderer = new RenderDispatcher();
        setRenderer(renderer);
    }

    public GalaSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 8));
        renderer = new RenderDispatcher();
        setRenderer(renderer);
    }

    @Override
    public void onPause() {
        // Queued so handleOnPause runs on the GL thread, in order with the renderer's other
        // callbacks.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.handleOnPause();
            }
        });
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        // super.onResume comes first, then continuous rendering, then handleOnResume is queued to
        // the GL thread.
        super.onResume();
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.handleOnResume();
            }
        });
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // Only a RenderDispatcher reaches GLSurfaceView; any other renderer is queued to the GL
        // thread and given to the dispatcher, so it can be swapped while the surface is running.
        if (!(renderer instanceof RenderDispatcher)) {
            if (this.renderer != null) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked on the GL thread, where the queued runnable actually runs.
                        if (GalaSurfaceView2.this.renderer != null) {
                            GalaSurfaceView2.this.renderer.setRenderer(renderer);
                        }
                    }
                });
            }
        } else {
            super.setRenderer(renderer);
        }
    }

    /**
     * Holds the current renderer and forwards each GLSurfaceView callback to it, dropping
     * callbacks while none is set.
     */
    class RenderDispatcher implements Renderer, IGalaRenderer {
        private Renderer renderer;
        private IGalaRenderer gameRenderer;
        private GL10 gl;
        private EGLConfig config;

        /**
         * When the surface already exists, onSurfaceCreated is replayed at once with the saved GL
         * and config; gameRenderer is set only for renderers that also implement IGalaRenderer.
         */
        public void setRenderer(Renderer renderer) {
            this.renderer = renderer;
            if (this.renderer != null) {
                this.gameRenderer = renderer instanceof IGalaRenderer ? (IGalaRenderer) renderer : null;
                if (this.gl != null) {
                    this.renderer.onSurfaceCreated(this.gl, this.config);
                }
            }
        }

        @Override
        public void handleOnPause() {
            // Renderers without IGalaRenderer get no pause or resume call.
            if (gameRenderer != null) {
                gameRenderer.handleOnPause();
            }
        }

        @Override
        public void handleOnResume() {
            if (gameRenderer != null) {
                gameRenderer.handleOnResume();
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Frames drawn before a renderer is set are skipped.
            if (renderer != null) {
                renderer.onDrawFrame(gl);
            }
        }
    
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (renderer != null) {
                renderer.onSurfaceChanged(gl, width, height);
            }
        }
    
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Saved for replay when setRenderer installs a renderer later.
            this.gl = gl;
            this.config = config;
            if (renderer != null) {
                renderer.onSurfaceCreated(this.gl, this.config);
            }
        }
    }
    
}
