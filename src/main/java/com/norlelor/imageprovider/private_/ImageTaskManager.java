/*
 * Acts as the singleton image provider. initialize sets the context and a disk folder, and
 * setMemoryCacheSize builds the BitmapCache and BitmapProcess that every load shares. loadImage
 * records the request as waiting, then hands it with both objects to BitmapTaskLoader. The worker
 * pool lives in the loader and is resized here, while stopAllTasks and removeTask trim the
 * loader's queues.
 */
package com.norlelor.imageprovider.private_;

import android.content.Context;
import android.graphics.Bitmap;

import com.norlelor.afinal.bitmap.core.BitmapCache;
import com.norlelor.afinal.bitmap.core.BitmapDecoder;
import com.norlelor.afinal.bitmap.core.BitmapProcess;
import com.norlelor.imageprovider.base.IImageByteArrayCallback;
import com.norlelor.imageprovider.base.IImageProvider;
import com.norlelor.imageprovider.base.ImageRequest;
import com.norlelor.imageprovider.task.BitmapByteArrayHttpTask;
import com.norlelor.imageprovider.task.BitmapHttpTask;
import com.norlelor.imageprovider.task.BitmapTaskLoader;
import com.norlelor.imageprovider.task.IHttpTask;
import com.norlelor.imageprovider.util.ImageLog;

import java.io.File;
import java.util.List;

/**
 * The image provider: hands each request to the task loader, whose tasks read the disk cache in
 * the plug-in's cache dir or download and decode.
 */
public class ImageTaskManager implements IImageProvider {
	private static final String TAG = "ImageProvider/TaskManager";
	/**
	 * Created eagerly, so getInstance never returns null, but it cannot load anything until
	 * initialize runs.
	 */
	private static final ImageTaskManager sInstance = new ImageTaskManager();

	private final BitmapTaskLoader mLoader = new BitmapTaskLoader();
	private Context mContext;
	private File mDiskDir;
	private BitmapCache mCache;
	private BitmapProcess mProcess;

	public static ImageTaskManager getInstance() {
		return sInstance;
	}

	@Override
	public synchronized void initialize(Context context) {
		mContext = context;
		mDiskDir = new File(context.getCacheDir(), "images");
		// 4 * 1024 * 1024 = 4194304 bytes for the memory tier by default.
		setMemoryCacheSize(4 * 1024 * 1024);
	}

	@Override
	public synchronized void setMemoryCacheSize(int size) {
		// Each call replaces both objects, so entries in the old memory tier are lost. mDiskDir
		// must already be set, so initialize comes first.
		mCache = new BitmapCache(size, mDiskDir);
		mProcess = new BitmapProcess(mCache);
	}

	/**
	 * No bitmap pool is used, so the size is not needed.
	 */
	@Override
	public void setBitmapPoolSize(int size) {
	}

	@Override
	public void setThreadSize(int size) {
		// Sizes below 1 become 1.
		int threads = Math.max(1, size);
		// ThreadPoolExecutor rejects a maximum below the core size, so growing raises the maximum
		// first and shrinking lowers the core first. Going from 3 to 5 sets max 5 then core 5;
		// going from 3 to 2 sets core 2 then max 2.
		if (threads > mLoader.mThreadPoolExecutor.getMaximumPoolSize()) {
			mLoader.mThreadPoolExecutor.setMaximumPoolSize(threads);
			mLoader.mThreadPoolExecutor.setCorePoolSize(threads);
		} else {
			mLoader.mThreadPoolExecutor.setCorePoolSize(threads);
			mLoader.mThreadPoolExecutor.setMaximumPoolSize(threads);
		}
	}

	@Override
	public void setEnableDebugLog(boolean enable) {
		ImageLog.setEnabled(enable);
	}

	@Override
	public void setDecodeConfig(Bitmap.Config config) {
		BitmapDecoder.setDecodeConfig(config);
	}

	@Override
	public void loadImage(ImageRequest request, IImageByteArrayCallback callback) {
		ImageLog.debug(TAG, "loadImage " + request.getUrl());
		// Added before the loader runs, so the request is among those that
		// BitmapWaitingQueue.getSameTask compares against and that clear stops.
		mLoader.mWaitingQueue.add(request);
		mLoader.downloadBitmap(mContext, request, callback, mProcess, mCache);
	}

	@Override
	public void loadImages(List<ImageRequest> requests, IImageByteArrayCallback callback) {
		for (ImageRequest request : requests) {
			loadImage(request, callback);
		}
	}

	/**
	 * Stops every request not yet finished: none of them reports, and queued retries are dropped.
	 */
	@Override
	public void stopAllTasks() {
		mLoader.cancelAllTasks();
	}

	public BitmapTaskLoader getImageDecoder() {
		return mLoader;
	}

	public void executeTask(BitmapByteArrayHttpTask task) {
		mLoader.addTask(task);
	}

	public void executeTask(BitmapHttpTask task) {
		mLoader.addTask(task);
	}

	public void addRunningTask(Runnable runnable) {
		mLoader.addRunningTask(runnable);
	}

	public void removeRunningTask(Runnable runnable) {
		mLoader.removeRunningTask(runnable);
	}

	/**
	 * Removes by identity, since ImageRequest does not override equals.
	 */
	public void removeTask(IHttpTask task) {
		mLoader.mWaitingQueue.remove(task.getImageRequest());
	}
}
