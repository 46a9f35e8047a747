/*
 * Declares the memory tier that BitmapCache writes through: keyed get, put and remove of
 * BitmapHolders, plus evictAll.
 */
package com.norlelor.afinal.bitmap.core;

import com.norlelor.imageprovider.private_.BitmapHolder;

/**
 * A memory cache of decoded bitmaps by key.
 */
public interface IMemoryCache {
	void evictAll();

	BitmapHolder get(String key);

	void put(String key, BitmapHolder bitmap);

	void remove(String key);
}
