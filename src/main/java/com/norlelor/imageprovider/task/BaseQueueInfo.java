/*
 * Base for one waiter on an image request: it holds the request and offers no-op success and
 * failure hooks, which subclasses override only for the payload type they deliver.
 */
package com.norlelor.imageprovider.task;

import android.graphics.Bitmap;

import com.norlelor.imageprovider.base.ImageRequest;

public class BaseQueueInfo {
	private ImageRequest request;

	public BaseQueueInfo(ImageRequest request) {
		this.request = request;
	}

	protected ImageRequest getRequest() {
		return request;
	}

	public void notifyUIFailure(Exception e) {

	}

	public void notifyUISuccess(Bitmap bitmap, String info) {
		
	}

	public void notifyUISuccess(byte[] byteArray, String info) {
		
	}
}
