/*
 * Passes maxSize to LruCache, whose default sizeOf weighs every entry as 1.
 */
package com.norlelor.afinal.bitmap.core;

import android.util.LruCache;

/**
 * An LRU cache whose entries are weighed by the subclass's sizeOf.
 */
public class LruInBitmapMemoryCache<K, V> extends LruCache<K, V> {
	public LruInBitmapMemoryCache(int maxSize) {
		super(maxSize);
	}
}
