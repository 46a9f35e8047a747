/*
 * Holds the waiters for one request's byte-array result. success and failure each walk the list
 * under a lock on it, notify every non-null entry and then clear it, so each waiter added before
 * that point hears exactly once.
 */
package com.norlelor.imageprovider.task;

import com.norlelor.imageprovider.base.IImageByteArrayCallback;
import com.norlelor.imageprovider.base.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放ImageRequest列表
 * 
 */
public class BitmapByteArrayRequestQueue {

	private List<BaseQueueInfo> infos = new ArrayList<BaseQueueInfo>();

	public void add(ImageRequest request, IImageByteArrayCallback callback) {
		BaseQueueInfo info = new BitmapByteArrayQueueInfo(request, callback);
		infos.add(info);
	}

	private void notifySuccess(byte[] byteArray, String extra) {
		synchronized (infos) {
			for (BaseQueueInfo info : infos) {
				if (info != null) {
					info.notifyUISuccess(byteArray, extra);
				}
			}
			// After the clear, a second success or failure call reaches nobody.
			infos.clear();
		}

	}

	public void failure(Exception exception) {
		synchronized (infos) {
			for (BaseQueueInfo info : infos) {
				if (info != null) {
					info.notifyUIFailure(exception);
				}
			}
			infos.clear();
		}
	}

	public void success(byte[] byteArray) {
		notifySuccess(byteArray, null);
	}

}
