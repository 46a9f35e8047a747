/*
 * A TextureView that places itself in a FrameLayout parent and reports texture lifecycle and size
 * to an OnSurfaceListener. Every listener call is posted to a Handler bound to the looper of the
 * thread that built the view. That call runs later on that thread, not inside the system callback.
 * The listener always receives a null SurfaceHolder, since surfaceHolder is never assigned
 * anything but null.
 */
package com.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class GLViewTexture extends TextureView implements TextureView.SurfaceTextureListener, IGLView {

  protected int mSufaceX = 0;
  protected int mSufaceY = 0;
  protected int mSufaceWidth = 0;
  protected int mSufaceHeight = 0;
  /**
   * Looper.myLooper() is read at construction, so callbacks run on whichever thread created the
   * view.
   */
  private Handler handler = new Handler(Looper.myLooper());

  private SurfaceHolder surfaceHolder;
  private OnSurfaceListener surfaceListener;
  @Override
  public void setOnSurfaceListener(OnSurfaceListener cb) {
    surfaceListener = cb;
  }

  public GLViewTexture(Context context) {
    this(context, null);
  }

  public GLViewTexture(Context context, AttributeSet attrs) {
    super(context, attrs);

    setBackgroundColor(0);

    setSurfaceTextureListener(this);
  }

  @Override
  public void destroyViewCache() {}

  /**
   * A new texture is reported as created, followed at once by changed with its initial size.
   */
  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        surfaceHolder = null;
        if (null != surfaceListener) {
          surfaceListener.surfaceCreated(surfaceHolder);
        }
        if (null != surfaceListener) {
          surfaceListener.surfaceChanged(surfaceHolder, width, height);
        }
      }
    });
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (null != surfaceListener) {
          surfaceListener.surfaceDestroyed(surfaceHolder);
          surfaceHolder = null;
        }
      }
    });
    // Returning false tells TextureView not to release the SurfaceTexture itself after this
    // callback.
    return false;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (null != surfaceListener) {
          surfaceListener.surfaceChanged(surfaceHolder, width, height);
        }
      }
    });
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    surface.updateTexImage();
  }

  /**
   * Unlike the SurfaceView version, the listener is told the size on every call, even when nothing
   * changed.
   */
  @Override
  public void setLayoutSize(final int nx, final int ny, final int nwidth, final int nheight) {
    setRealViewSize(nx, ny, nwidth, nheight);
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (null != surfaceListener) {
          surfaceListener.surfaceChanged(surfaceHolder, nwidth, nheight);
        }
      }
    });
  }

  /**
   * Writes params only when the rectangle differs from the stored one; the margins place only the
   * top-left corner.
   */
  protected void setRealViewSize(int nx, int ny, int nwidth, int nheight) {
    if ( (nx != mSufaceX) || (ny != mSufaceY) || (nwidth != mSufaceWidth) || (nheight != mSufaceHeight)) {
      mSufaceX = nx;
      mSufaceY = ny;
      mSufaceWidth = nwidth;
      mSufaceHeight = nheight;
      // Layout params, so the parent's next layout pass keeps the position and size.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nwidth, nheight);
      layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
      layoutParams.setMargins(nx, ny, 0, 0);
      setLayoutParams(layoutParams);
    }
  }

  @Override
  public View thisView() {
    return this;
  }
}
