/*
 * Both calls pass the request back, so one callback can serve many requests.
 */
package com.norlelor.imageprovider.base;

import android.graphics.Bitmap;

/**
 * Delivers either the decoded bitmap for a request or the exception that ended it.
 */
public interface IImageCallback {
  void onSuccess(ImageRequest request, Bitmap bitmap);
  void onFailure(ImageRequest request, Exception exception);
}
