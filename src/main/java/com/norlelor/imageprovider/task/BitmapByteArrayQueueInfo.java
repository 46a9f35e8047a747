/*
 * Waiter entry that passes a byte-array result or a failure to its own callback with its stored
 * request; a null callback drops the result, and the bitmap overload stays a no-op.
 */
package com.norlelor.imageprovider.task;

import com.norlelor.imageprovider.base.IImageByteArrayCallback;
import com.norlelor.imageprovider.base.ImageRequest;

public class BitmapByteArrayQueueInfo extends BaseQueueInfo {
	private IImageByteArrayCallback callback;

	public BitmapByteArrayQueueInfo(ImageRequest request, IImageByteArrayCallback callback) {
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
	public void notifyUISuccess(byte[] byteArray, String info) {
		if (callback != null) {
			callback.onSuccess(getRequest(), byteArray);
		}
	}

}
