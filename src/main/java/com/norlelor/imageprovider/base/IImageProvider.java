/*
 * Configures the provider (cache, thread count, decode format, logging) and queues loads whose
 * results go to an IImageByteArrayCallback. ImageTaskManager implements it and needs initialize
 * before cache sizing and loads.
 */
package com.norlelor.imageprovider.base;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Loads images by URL, from its caches or the network, with a pool of worker threads.
 */
public interface IImageProvider {
  void initialize(Context context);
  void setMemoryCacheSize(int size);
  void setBitmapPoolSize(int size);
  void setThreadSize(int size);
  void setEnableDebugLog(boolean enable);
  void setDecodeConfig(Bitmap.Config config);
  void loadImage(ImageRequest request, IImageByteArrayCallback callback);
  void loadImages(List<ImageRequest> requests, IImageByteArrayCallback callback);
  void stopAllTasks();
}
