/*
 * Weighs a bitmap as row stride times height: 100 rows of 400 bytes give 40000.
 */
package com.norlelor.afinal.utils;

import android.graphics.Bitmap;

public class Utils {
	/**
	 * Bytes the bitmap's pixels take; 0 for none.
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}
}
