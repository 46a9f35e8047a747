/*
 * Loads one image request as raw bytes. run first tries the disk copy through BitmapProcess. On a
 * miss it downloads the URL through DownloadManager and hands the buffer to the shared image
 * decoder. Results are posted to the main thread, where the task's own callback hears first, then
 * every waiter on the request's byte-array queue. A failed download removes the task from
 * ImageTaskManager and re-submits it until the retry limit is reached, then reports failure.
 * deprecate stops later runs, retries and notifyUI deliveries.
 */
package com.norlelor.imageprovider.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlelor.afinal.bitmap.core.BitmapCache;
import com.norlelor.afinal.bitmap.core.BitmapProcess;
import com.norlelor.imageprovider.base.IImageByteArrayCallback;
import com.norlelor.imageprovider.base.ImageRequest;
import com.norlelor.imageprovider.private_.DownloadManager;
import com.norlelor.imageprovider.private_.DownloadRequest;
import com.norlelor.imageprovider.private_.DownloadResult;
import com.norlelor.imageprovider.private_.ImageTaskManager;
import com.norlelor.imageprovider.util.ImageLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class BitmapByteArrayHttpTask implements IHttpTask, Serializable, Runnable {
	private static final long serialVersionUID = 1L;
	private Context context;
	public ImageRequest mImageRequest;
	private IImageByteArrayCallback callback;

	private int retryCount = 0;// 当前重试次数
	protected static final int TOTAL_RETRY_COUNT = 2;// 重试次数

	/**
	 * Once set by deprecate, run exits at once, callRetry refuses, and the notifyUI methods drop
	 * their result; success and failure themselves do not check it.
	 */
	private boolean deprecated = false;
	/**
	 * Bound to the main looper, so every posted callback runs on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private BitmapProcess bitmapProcess;
	private BitmapCache bitmapCache;

	/**
	 * The identity hash in the tag tells task instances apart in the log.
	 */
	private final String tag = "ImageProvider/BitmapByteArrayHttpTask@" + Integer.toHexString(hashCode());

	BitmapByteArrayHttpTask(Context context, ImageRequest imageRequest, IImageByteArrayCallback callback,
			BitmapProcess bitmapProcess, BitmapCache bitmapCache) {

		this.context = context;
		this.bitmapProcess = bitmapProcess;
		this.bitmapCache = bitmapCache;
		this.mImageRequest = imageRequest;
		this.callback = callback;
	}

	protected void onRetryDownload() {
		ImageLog.debug(tag, "onRetryDownload: url=" + mImageRequest.getUrl());

		// The same instance is re-submitted, so retryCount and deprecated carry over into the next
		// run.
		ImageTaskManager.getInstance().executeTask(this);
	}

	// 根据url生成临时文件名称
	private String buildTempName(String httpUrl) {
		String fileName = null;
		int i = httpUrl.lastIndexOf("/");
		if (i >= 0) {
			fileName = httpUrl.substring(i + 1, httpUrl.length());
		} else {
			// With no slash there is no name, and loadFromNetwork then returns before any download
			// starts.
			return null;
		}
		// 加个随机数前缀
		long millis = Math.round(Math.random() * 1000);
		String s = Long.valueOf(millis).toString();

		return s + "_" + fileName;
	}

	private void loadFromNetwork(final ImageRequest request) {
		// Captured before the download and passed to the decoder along with the request.
		final long startTime = System.currentTimeMillis();

		String url = request.getUrl();

		final String tempPath = buildTempName(url);// 下载到文件的临时名称
		// Returns without downloading, retrying or calling any callback.
		if (tempPath == null) {
			ImageLog.debug(tag, ">>>>> readomFile is null, url=" + url);
			return;
		}

		DownloadRequest downloadRequest = new DownloadRequest(url);
		DownloadManager.DownloadCallback downloadCallback = new DownloadManager.DownloadCallback() {

			public void handleResult(Exception exception, DownloadResult result, ByteArrayOutputStream baos) {
				// On success the buffer goes to the decoder together with this task, so the
				// decoder, not this method, reports the result.
				if (exception == null) {

					// Decoding is skipped only when both the stop flag and the kill flag are set,
					// as BitmapRunningQueue.shutdown does for killable requests.
					if (!request.getStopFlag() || !request.getShouldBeKilled()) {// 是否停止解码
						ImageTaskManager.getInstance().getImageDecoder().decodeByteArray(BitmapByteArrayHttpTask.this,
								baos, request, startTime, bitmapCache);
					} else {
						if (ImageLog.DEBUG) {
							ImageLog.debug(tag, ">>>>> BitmapProcess ExitTasksEarly [from http], url-"
									+ request.getUrl());
						}
						try {
							// No decoder takes the buffer on this path, so it is closed here.
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} else {
					exception.printStackTrace();
					// On error the stream may be null, so it is closed only if present.
					if (baos != null) {
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// A failed download is retried like an undecodable one, then reported.
					ImageTaskManager.getInstance().removeTask(BitmapByteArrayHttpTask.this);
					callRetry();
				}

			}

			@Override
			public void onCompleted(Exception exception, Object result, Object stream) {
				// The download manager hands back untyped objects; any other stream type would
				// throw ClassCastException here.
				handleResult(exception, (DownloadResult) result, (ByteArrayOutputStream) stream);
			}
		};

		DownloadManager.getInstance().download(downloadRequest, downloadCallback);
	}

	/**
	 * Returns true only when a new attempt was actually queued.
	 */
	public boolean callRetry() {
		if (deprecated) {
			// already deprecated ,reject retry
			return false;
		}
		// With a limit of 2 and a count starting at 0, the calls at counts 0 and 1 re-queue the
		// task; the third call, at 2, reports failure, so a request gets at most three attempts.
		if (retryCount >= getTotalRetryCount()) {
			ImageLog.debug(tag, "callRetry: limit reached, failed url=" + mImageRequest.getUrl());

			// Goes through notifyUIFailure, so a task deprecated in the meantime reports nothing.
			notifyUIFailure();

			return false;
		}
		// Incremented before re-submitting, so the next run already counts this retry.
		retryCount++;

		onRetryDownload();
		return true;
	}

	@Override
	public void deprecate() {
		if (ImageLog.DEBUG) {
			ImageLog.debug(tag, "deprecate");
		}
		deprecated = true;
	}

	@Override
	public void failure(final Exception exception) {
		// Posted to the main thread: the task's callback first, then the request's byte-array
		// queue, which notifies and clears its waiters.
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					callback.onFailure(getImageRequest(), exception);
					getImageRequest().getSameByteArrayTaskQueue().failure(exception);
				}
			});
		}
	}

	@Override
	public ImageRequest getImageRequest() {
		return mImageRequest;
	}

	protected int getTotalRetryCount() {
		return TOTAL_RETRY_COUNT;
	}

	@Override
	public boolean isEquals(ImageRequest request) {
		// Matches by ImageRequest.equals, while the URL overload below matches on the URL alone.
		return this.mImageRequest.equals(request);
	}

	@Override
	public boolean isEquals(String url) {
		return this.mImageRequest.getUrl().equals(url);
	}

	public void notifyUIFailure() {
		if (!deprecated) {
			failure(new Exception("IsDeprecated is true"));
		}
	}

	public void notifyUISuccess(byte[] byteArray) {
		if (!deprecated) {
			success(byteArray);
		}
	}

	@Override
	public void run() {
		if (deprecated) {
			ImageLog.debug(tag, ">>>>> run(): deprecated");
			return;
		}

		// An invalid request fails at once and is never registered as running.
		if (!ImageRequest.checkRequestValid(mImageRequest)) {
			ImageLog.error(tag, ">>>>> run(): invalid request: " + mImageRequest);
			if (!deprecated) {
				failure(new Exception("PARAMS ERROR"));
			}
			return;
		}

		// Registered before the disk read; a disk hit removes it again below, and the network path
		// leaves it registered here.
		ImageTaskManager.getInstance().addRunningTask(this);

		byte[] byteArray = bitmapProcess.getByteArrayFromDisk(mImageRequest);
		// An empty array counts as a miss, the same as null.
		if (byteArray == null || byteArray.length <= 0) {
			loadFromNetwork(mImageRequest);
		} else {
			if (ImageLog.DEBUG) {
				ImageLog.debug(tag, ">>>>> success from disk");
			}
			// The result is posted before the task leaves the running set.
			success(byteArray);
			ImageTaskManager.getInstance().removeRunningTask(this);
		}

	}

	public void success(final byte[] byteArray) {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					callback.onSuccess(getImageRequest(), byteArray);
					getImageRequest().getSameByteArrayTaskQueue().success(byteArray);
				}
			});
		}
	}

}
