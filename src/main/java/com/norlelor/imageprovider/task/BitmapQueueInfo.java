/*
 * Waiter entry that passes a bitmap result or a failure to its own callback with its stored
 * request; the info string is dropped, a null callback drops everything, and byte arrays fall
 * through to the no-op base.
 */
package com.norlelor.imageprovider.task;

import android.graphics.Bitmap;

import com.norlelor.imageprovider.base.IImageCallback;
import com.norlelor.imageprovider.base.ImageRequest;

public class BitmapQueueInfo extends BaseQueueInfo {
	private IImageCallback callback;

	public BitmapQueueInfo(ImageRequest request, IImageCallback callback) {
		super(request);
		this.callback = callback;
	}

	@Override
	public void notifyUIFailure(Exception e) {
		if (callback != null) {
			callback.onFailure(getRequest(), e);
		}
	}

	@Override
	public void notifyUISuccess(Bitmap bitmap, String info) {
		if (callback != null) {
			callback.onSuccess(getRequest(), bitmap);
		}
	}

}
