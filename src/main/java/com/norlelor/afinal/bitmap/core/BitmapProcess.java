/*
 * Bridges an ImageRequest to the cache's disk tier and decodes the stored bytes at the request's
 * target size. ImageRequest answers 0 for both sides, so prepare keeps the full size.
 */
package com.norlelor.afinal.bitmap.core;

import android.graphics.Bitmap;

import com.norlelor.imageprovider.base.ImageRequest;

/**
 * Reads a request's image from the disk tier of the cache.
 */
public class BitmapProcess {
	private final BitmapCache cache;

	public BitmapProcess(BitmapCache cache) {
		this.cache = cache;
	}

	public byte[] getByteArrayFromDisk(ImageRequest request) {
		return cache.getFromDiskCache(request.getUrl());
	}

	/**
	 * The decoded bitmap from disk, or null when it is not there or does not decode.
	 */
	public Bitmap getFromDisk(ImageRequest request) {
		byte[] data = getByteArrayFromDisk(request);
		// An empty file counts as absent.
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapDecoder.decodeSampledBitmapFromByteArray(data, 0, data.length,
				request.getTargetWidth(), request.getTargetHeight(), request);
	}
}
