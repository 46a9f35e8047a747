/*
 * Bitmap helpers that build memory cache keys from requests, center-crop and scale bitmaps to a
 * target size, and round corners. scaleBitmap and convertConfig both draw onto a new bitmap
 * through a Canvas, using a Paint whose flags come from buildPaintFlags. toRoundBitmap masks the
 * source with a rounded rectangle in ARGB_8888 and then converts the result back to the source's
 * config.
 */
package com.norlelor.imageprovider.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norlelor.imageprovider.base.ImageRequest;

public final class ImageUtils
{
    /**
     * Adds antialiasing and bitmap filtering as requested, and adds dithering for any config other
     * than ARGB_8888, null included; for example, (true, true, RGB_565) gives all three flags.
     */
    private static int buildPaintFlags(boolean antiAlias, boolean filter, Bitmap.Config config) {
        int flags = 0;

        if (antiAlias) {
            flags = Paint.ANTI_ALIAS_FLAG;
        }
        if (filter) {
            flags = flags | Paint.FILTER_BITMAP_FLAG;
        }
        if (config != Bitmap.Config.ARGB_8888) {
            flags = flags | Paint.DITHER_FLAG;
        }

        return flags;
    }

    /**
     * 修改图像的 Config 属性值.<br/>
     * Config 不同时新建 Bitmap 并绘制原图像，相同时直接返回原图像
     */
    private static Bitmap convertConfig(Bitmap src, Bitmap.Config config)
    {
        if(src.getConfig() == config)
            return src;
        
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), config);
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint(buildPaintFlags(false, false, config));
        canvas.drawBitmap(src, 0, 0, paint);

        return dst;
    }


    /**
     * 从 ImageRequest 中产生图片的缓存 Key.<br/>
     * @param request 图片请求
     * @return 图片缓存使用的 Key 值
     */
    public static String generateMemoryCacheKey(ImageRequest request) {
        StringBuilder key = new StringBuilder(request.getUrl());
        // The size suffix is added only when both dimensions are positive, so url "u" at 200x100
        // becomes "u_200_100", while a zero height leaves it as "u".
        if (request.getTargetHeight() > 0 && request.getTargetWidth() > 0) {
            //requested bitmap size is param of key ("width"_"height")
            key.append("_").append(request.getTargetWidth()).append("_")
                    .append(request.getTargetHeight());
        }

        return key.toString();
    }

    /**
     * 缩放图像尺寸.<br/>
     * 先居中裁剪到与目标等比例的区域，再绘制到目标尺寸的新图像上。原始图像不会被回收。
     * 
     * @param source 原始图像
     * @param targetWidth 目标宽度
     * @param targetHeight 目标高度
     * @param url 图像地址
     * @return 新尺寸的图像；尺寸已相同时返回原始图像，原始图像为 null 时返回 null
     */
    public static Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight, String url) {
        if(source == null) return null;

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        if (srcWidth == targetWidth && srcHeight == targetHeight) return source;

        // 居中裁剪到与目标等比例的区域
        Rect cropRect = null;
        float bmRatio = (float) targetWidth / targetHeight;
        float popRatio = (float) srcWidth / srcHeight;

        // If the target is at least as wide in ratio as the source, the full width is kept and the
        // height is cropped: 400x400 to 200x100 gives bmRatio 2, cropH 200 and rect
        // (0,100,400,300). Otherwise the full height is kept: 400x400 to 100x200 gives cropW 200
        // and rect (100,0,300,400).
        if (bmRatio >= popRatio) {
            int cropH = Math.round(srcWidth / bmRatio);
            cropRect = new Rect(0, Math.round((srcHeight - cropH) / 2.0f), srcWidth, Math.round(srcHeight / 2.0f + cropH / 2.0f));
        } else {
            int cropW = Math.round(srcHeight * bmRatio);
            cropRect = new Rect(Math.round((srcWidth - cropW) / 2.0f), 0, Math.round(srcWidth / 2.0f + cropW / 2.0f), srcHeight);
        }

        //create bitmap
        Bitmap dst = Bitmap.createBitmap(targetWidth, targetHeight, source.getConfig() == null ? Bitmap.Config.ARGB_8888 : source.getConfig());

        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint(buildPaintFlags(true, true, source.getConfig()));

        // Stretching the crop rectangle over the whole destination is what scales it to the target
        // size.
        canvas.drawBitmap(source, cropRect, new Rect(0, 0, dst.getWidth(), dst.getHeight()), paint);

        return dst;
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap, float roundPx)
    {
        if (ImageLog.debugEnabled)
            ImageLog.log("ImageProvider/BitmapTool", ">>>>> toRoundBitmap(): radius=" + roundPx);

        Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        // Drawing in ARGB_8888 lets the corners keep their transparency before convertConfig
        // restores the source config, or ARGB_8888 when that is null.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled here, so callers must not use it after this call.
        bitmap.recycle();

        return convertConfig(output, config);
    }
}
