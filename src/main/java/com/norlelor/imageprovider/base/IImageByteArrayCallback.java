/*
 * Receives either the bytes produced for an image request or the exception that failed it.
 */
package com.norlelor.imageprovider.base;

public interface IImageByteArrayCallback {
  void onSuccess(ImageRequest request, byte[] out);
  void onFailure(ImageRequest request, Exception exception);
}
