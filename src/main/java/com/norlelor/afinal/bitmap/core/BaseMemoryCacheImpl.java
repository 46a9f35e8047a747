package com.norlelor.afinal.bitmap.core;

import com.norlelor.imageprovider.private_.BitmapHolder;

/**
 * An implementation of interface IMemoryCache backed by an LRU cache
 */
public class BaseMemoryCacheImpl implements IMemoryCache {

	/**
	 * Keyed by URL. Entries are weighed by bitmap size, not counted.
	 */
	private final LruInBitmapMemoryCache<String, BitmapHolder> cache;

	/**
	 * Initialize the cache.
	 * 
	 * @param maxSize
	 *            Maximum size of the cache.
	 */
	public BaseMemoryCacheImpl(int maxSize) {
		// maxSize is measured in the units that getBitmapSize returns, not as an entry count.
		// Eviction happens when the summed bitmap sizes exceed it.
		cache = new LruInBitmapMemoryCache<String, BitmapHolder>(maxSize) {
			@Override
			protected int sizeOf(String url, BitmapHolder hold) {
				return com.norlelor.afinal.utils.Utils
						.getBitmapSize(hold.getBitmap());
			}
		};
	}

	/** {@inheritDoc} */
	@Override
	public void evictAll() {
		cache.evictAll();
	}

	/** {@inheritDoc} */
	@Override
	public BitmapHolder get(String key) {
		return cache.get(key);
	}

	/** {@inheritDoc} */
	@Override
	public void put(String key, BitmapHolder bitmap) {
		cache.put(key, bitmap);
	}

	/** {@inheritDoc} */
	@Override
	public void remove(String key) {
		cache.remove(key);
	}

}
