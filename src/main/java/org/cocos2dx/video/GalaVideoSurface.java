/*
 * Sizes a video SurfaceView to a requested area, optionally shrunk to a fixed aspect ratio and
 * centred in it. setLayoutSize and setFixSize store the area and ratio, then
 * notifyUpdateDispalySize computes the fitted rectangle and setSufaceSize applies it as
 * FrameLayout layout params. Holder lifecycle callbacks are forwarded to one
 * GalaVideoSurfaceListener along with the last applied rectangle.
 */
package org.cocos2dx.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 提供视频显示的Surface
 * 视频显示区域的坐标、大小及宽高比控制
 */
public class GalaVideoSurface extends SurfaceView implements SurfaceHolder.Callback {

    private GalaVideoSurfaceListener mOnSurfaceListener;
    private int mSufaceFixWidth = 0; // 固定宽高比的宽度
    private int mSufaceFixHeight = 0; // 固定宽高比的高度
    /**
     * Requested area from setLayoutSize; width and height fall back to the view's own size in
     * surfaceCreated while still zero.
     */
    private int mSufaceX = 0;
    private int mSufaceY = 0;
    private int mSufaceWidth = 0;
    private int mSufaceHeight = 0;
    /**
     * Last rectangle actually applied, compared in setSufaceSize to skip repeated updates and
     * reported to the listener.
     */
    private int mDisplayX = 0;
    private int mDisplayY = 0;
    private int mDisplayW = 0;
    private int mDisplayH = 0;
    private boolean mIsFullScreen = false;

    public GalaVideoSurface(Context context) {
        this(context, null);
    }

    public GalaVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearAnimation();

        setFocusable(false); // 不支持焦点
        setFocusableInTouchMode(false);// 不支持touch切换焦点
        setBackgroundColor(Color.TRANSPARENT);
        getHolder().setFormat(PixelFormat.RGB_888);
        // Registers this view as the holder callback so the surface methods below receive the
        // lifecycle events.
        getHolder().addCallback(this);
    }

    private void notifyUpdateDispalySize() {
        int frameWidth = 0;
        int frameHeight = 0;
        int x = 0;
        int y = 0;
        // A ratio applies only when both parts are positive; otherwise the whole requested area is
        // used.
        if (mSufaceFixWidth > 0 && mSufaceFixHeight > 0) {
            frameWidth = mSufaceWidth;
            frameHeight = mSufaceHeight;
            // A wider area shrinks the width, otherwise the height shrinks; e.g. area 1920x1080
            // with ratio 4:3 gives 1.78 > 1.33, so width becomes 1080*4/3 = 1440.
            if(mSufaceWidth * 1.0 / mSufaceHeight > mSufaceFixWidth * 1.0 / mSufaceFixHeight){
                // The multiplication and division run in int arithmetic, so the result is
                // truncated before Math.round sees it.
                frameWidth  = Math.round(mSufaceHeight * mSufaceFixWidth / mSufaceFixHeight);
            }else{
                frameHeight  = Math.round(mSufaceWidth * mSufaceFixHeight / mSufaceFixWidth);
            }
            // Centres the fitted frame: in the example x = (1920-1440)*0.5 = 240 and y = 0, then
            // both are offset by the area's origin.
            x = Math.round((mSufaceWidth - frameWidth) * 0.5f);
            y = Math.round((mSufaceHeight - frameHeight) * 0.5f);
            setSufaceSize(x + mSufaceX, y + mSufaceY, frameWidth, frameHeight);
        } else {
            setSufaceSize(mSufaceX, mSufaceY, mSufaceWidth, mSufaceHeight);
        }
    }

    private void setSufaceSize(int x, int y, int w, int h) {
        Log.v("cocos", "ooo>>> setRealViewSize >>> start (thread id "
                + Thread.currentThread().getId() + ")" + " " + x + "  " + y + "  " + w + "   " + h);
        // Layout params are rebuilt only when the rectangle changes, so repeated calls with equal
        // values cause no relayout.
        if (x != mDisplayX || y != mDisplayY || w != mDisplayW || h != mDisplayH) {
            mDisplayX = x;
            mDisplayY = y;
            mDisplayW = w;
            mDisplayH = h;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            // Top-left gravity makes the left and top margins act as offsets from the parent's
            // corner.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.setMargins(x, y, x + w, y + h);
            this.setLayoutParams(params);
            this.invalidate();
        }
    }

    /**
     * 重新显示suface，让surface重新绘制
     **/
    public void clearSuface() {
        setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void forceOnNotifySurfaceSizeChanged() {
        if (mOnSurfaceListener != null) {
            // Reports the last applied rectangle, not the holder's buffer size.
            mOnSurfaceListener.surfaceChanged(getHolder(), mDisplayX, mDisplayY, mDisplayW, mDisplayH,mIsFullScreen);
        }
    }

    /**
     * 设置固定宽高比，默认 0 : 0，即不限制宽高比
     */
    public void setFixSize(int fixWidth, int fixHeight) {
        mSufaceFixWidth = fixWidth;
        mSufaceFixHeight = fixHeight;
        notifyUpdateDispalySize();
    }

    /**
     * 设置surface所占区域 ,默认为控件自身宽高
     */
    public void setLayoutSize(int x, int y, int w, int h,boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        mSufaceX = x;
        mSufaceY = y;
        mSufaceWidth = w;
        mSufaceHeight = h;
        Log.v("cocos", "ooo>>> setLayoutSize >>> (thread id "
                + Thread.currentThread().getId() + ")" + " " + x + "  " + y + "  " + w + "   " + h);
        notifyUpdateDispalySize();
    }

    public void setOnSurfaceListener(GalaVideoSurfaceListener listener){
        mOnSurfaceListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("cocos", "ooo>>> surfaceChanged (thread id " + Thread.currentThread().getId() + ")" + "   " + width + "   " + height);
        // Pins the buffer to the size just reported before notifying the listener.
        holder.setFixedSize(width, height);
        forceOnNotifySurfaceSizeChanged();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("cocos", "ooo>>> surfaceCreated  (thread id " + Thread.currentThread().getId() + ")" + "   " + getHolder() + "  >>  " + holder.isCreating());

        holder.setKeepScreenOn(true);
        // Without an earlier setLayoutSize call, the view's current size becomes the area with
        // origin 0,0.
        if (mSufaceWidth == 0 || mSufaceHeight == 0) {
            mSufaceWidth = getWidth();
            mSufaceHeight = getHeight();
        }
        notifyUpdateDispalySize();
        if (mOnSurfaceListener != null) {
            mOnSurfaceListener.surfaceCreated(getHolder());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mOnSurfaceListener != null) {
            Log.v("cocos", "ooo>>> surfaceDestroyed  (thread id " + Thread.currentThread().getId() + ")" + "   " + getHolder());
            mOnSurfaceListener.surfaceDestroyed(getHolder());
        }
    }
}
