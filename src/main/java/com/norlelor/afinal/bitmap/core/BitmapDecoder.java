/*
 * Decodes image bytes or a file in two passes. A bounds-only pass reads the size without
 * allocating pixels, then prepare picks a power-of-two sample and the shared pixel format for the
 * real decode.
 */
package com.norlelor.afinal.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlelor.imageprovider.base.ImageRequest;

/**
 * Decodes images in the configured pixel format, sampled down when a target size is asked for.
 * Returns null for data that is not an image.
 */
public class BitmapDecoder {
	/**
	 * Read on every decode, so a change made through setDecodeConfig applies to later decodes on
	 * any thread.
	 */
	private static volatile Bitmap.Config sDecodeConfig = Bitmap.Config.ARGB_8888;

	public static void setDecodeConfig(Bitmap.Config config) {
		sDecodeConfig = config;
	}

	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length, int reqWidth, int reqHeight, ImageRequest request) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, offset, length, options);
		// A bounds pass on data that is not an image leaves no positive size, so null is returned
		// before any pixel decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		prepare(options, reqWidth, reqHeight);
		return BitmapFactory.decodeByteArray(data, offset, length, options);
	}

	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, ImageRequest request) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		prepare(options, reqWidth, reqHeight);
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Halves the size while both sides stay at least the target; no target keeps full size.
	 */
	private static void prepare(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// For example, 4000x3000 with target 1000x700: sample 2 gives 2000x1500 and sample 4
			// gives 1000x750. Sample 8 would give 500 wide, below 1000, so 4 is kept.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		options.inPreferredConfig = sDecodeConfig;
		options.inJustDecodeBounds = false;
	}
}
