/*
 * Keeps images in two tiers: decoded BitmapHolders in an IMemoryCache sized at construction, and
 * raw downloaded bytes as one file per URL under diskDir. Disk writes land in a ".tmp" sibling
 * first and are then renamed into place, so a reader sees either no file or a finished one.
 * Failures are logged or come back as null rather than thrown.
 */
package com.norlelor.afinal.bitmap.core;

import android.util.Log;

import com.norlelor.imageprovider.private_.BitmapHolder;

import org.cocos2dx.javascript.utils.CryptUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Two tiers: decoded bitmaps in memory (BaseMemoryCacheImpl, weighed in bytes), and the
 * downloaded bytes on disk, one file per URL in the given folder.
 */
public class BitmapCache {
	private static final String TAG = "ImageProvider/BitmapCache";

	private final IMemoryCache memoryCache;
	private final File diskDir;

	public BitmapCache(int memoryCacheSize, File diskDir) {
		this.memoryCache = new BaseMemoryCacheImpl(memoryCacheSize);
		this.diskDir = diskDir;
	}

	public void addToMemoryCache(String key, BitmapHolder holder) {
		// Holders without a key or a bitmap are dropped silently.
		if (key != null && holder != null && holder.getBitmap() != null) {
			memoryCache.put(key, holder);
		}
	}

	public void addToDiskCache(String url, byte[] data) {
		File target = diskFile(url);
		File temp = new File(target.getPath() + ".tmp");
		try {
			diskDir.mkdirs();
			FileOutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// When the rename fails, the temp file is removed and nothing is cached.
			if (!temp.renameTo(target)) {
				temp.delete();
			}
		} catch (IOException e) {
			Log.e(TAG, "addToDiskCache " + url + ": " + e);
			temp.delete();
		}
	}

	public void addToDiskCache(String url, File file) {
		byte[] data = readFile(file);
		if (data != null) {
			addToDiskCache(url, data);
		}
	}

	/**
	 * The bytes kept on disk for the URL, or null.
	 */
	public byte[] getFromDiskCache(String url) {
		File file = diskFile(url);
		// A missing entry and one that can't be read both come back as null.
		return file.isFile() ? readFile(file) : null;
	}

	private File diskFile(String url) {
		return new File(diskDir, CryptUtils.MD5(url));
	}

	private static byte[] readFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int off = 0;
				int n;
				// read may return fewer bytes than asked, so this loops until the array is full or
				// the stream ends. An empty file gives an empty array, which BitmapProcess treats
				// as a miss.
				while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
					off += n;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
