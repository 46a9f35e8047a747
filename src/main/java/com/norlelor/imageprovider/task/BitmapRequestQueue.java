/*
 * Holds the waiters for one request's bitmap result. add, success and failure all lock the list.
 * success and failure notify every non-null entry and then clear the list, so each waiter hears
 * once and later calls reach nobody.
 */
package com.norlelor.imageprovider.task;

import android.graphics.Bitmap;

import com.norlelor.imageprovider.base.IImageCallback;
import com.norlelor.imageprovider.base.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放ImageRequest列表
 * 
 */
public class BitmapRequestQueue {

	/**
	 * Also serves as the lock object, so adding cannot interleave with a notify-and-clear pass.
	 */
	private List<BaseQueueInfo> infos = new ArrayList<BaseQueueInfo>();

	public void add(ImageRequest request, IImageCallback callback) {
		BaseQueueInfo info = new BitmapQueueInfo(request, callback);
		synchronized (infos) {
			infos.add(info);
		}
	}

	private void notifySuccess(Bitmap bitmap, String extra) {
		synchronized (infos) {
			for (BaseQueueInfo info : infos) {
				if (info != null) {
					info.notifyUISuccess(bitmap, extra);
				}
			}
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

	public void success(Bitmap bitmap) {
		notifySuccess(bitmap, null);
	}

	/**
	 * Delivers a null bitmap: BitmapQueueInfo passes the bitmap on and ignores the info string.
	 */
	public void success(String info) {
		notifySuccess(null, info);
	}

}
