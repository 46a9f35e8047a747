/*
 * Downloads and decodes images for `ImageRequest`s on the thread pool inherited from
 * `BaseTaskLoader`. `downloadBitmap` either attaches a request to an equal request already in the
 * waiting queue or starts a new HTTP task. `decodeBitmap` and `decodeByteArray` take a task's
 * downloaded bytes or file and decode them on the pool. They then scale or round the bitmap when
 * needed, notify the task, fill the caches and deregister the task from `ImageTaskManager`. The
 * waiting queue, running queue and executor are shared with the cancel and running-task methods.
 */
package com.norlelor.imageprovider.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.norlelor.afinal.bitmap.core.BitmapCache;
import com.norlelor.afinal.bitmap.core.BitmapDecoder;
import com.norlelor.afinal.bitmap.core.BitmapProcess;
import com.norlelor.imageprovider.base.IImageByteArrayCallback;
import com.norlelor.imageprovider.base.IImageCallback;
import com.norlelor.imageprovider.base.ImageRequest;
import com.norlelor.imageprovider.private_.BitmapHolder;
import com.norlelor.imageprovider.private_.ImageTaskManager;
import com.norlelor.imageprovider.util.ImageLog;
import com.norlelor.imageprovider.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapTaskLoader extends BaseTaskLoader
{
  /**
   * Returns null when no equal request is waiting, which both add helpers take as the signal to
   * start a new task.
   */
  private ImageRequest findSameTask(BitmapWaitingQueue queue, ImageRequest request)
  {
    return queue.getSameTask(request);
  }

  /**
   * Puts the request and callback on the existing request's byte-array follower queue so they
   * share its download; returns false and changes nothing when no equal request exists.
   */
  private boolean addToSameByteArrayTask(BitmapWaitingQueue queue, ImageRequest request, IImageByteArrayCallback callback)
  {
    ImageRequest sameRequest = findSameTask(queue, request);
    if (sameRequest == null)
      return false;
    sameRequest.getSameByteArrayTaskQueue().add(request, callback);
    return true;
  }

  /**
   * Bitmap-callback counterpart of `addToSameByteArrayTask`; it uses `getSameTaskQueue`, so bitmap
   * and byte-array followers are kept in separate queues.
   */
  private boolean addToSameTask(BitmapWaitingQueue queue, ImageRequest request, IImageCallback callback)
  {
    ImageRequest sameRequest = findSameTask(queue, request);
    if (sameRequest == null)
      return false;
    sameRequest.getSameTaskQueue().add(request, callback);
    return true;
  }

  /**
   * Runnables tracked here are the ones `cancelAllTasks` shuts down through
   * `mRunningQueue.shutdown` with the executor.
   */
  public void addRunningTask(Runnable runnable)
  {
    this.mRunningQueue.add(runnable);
  }

  /**
   * Runs the runnable on the pool right away without adding it to `mRunningQueue`.
   */
  protected void addSaveTask(Runnable runnable)
  {
    this.mThreadPoolExecutor.execute(runnable);
  }

  public void addTask(BitmapByteArrayHttpTask task)
  {
    this.mThreadPoolExecutor.execute(task);
  }

  public void addTask(BitmapHttpTask task)
  {
    this.mThreadPoolExecutor.execute(task);
  }

  /**
   * Running tasks are shut down only when clearing the waiting queue returns true; otherwise they
   * keep running.
   */
  public void cancelAllTasks()
  {
    if (this.mWaitingQueue.clear())
      this.mRunningQueue.shutdown(this.mThreadPoolExecutor);
  }

  /**
   * Only removes the request from the waiting queue; a task already executing is not touched here.
   */
  protected void cancelTask(ImageRequest request)
  {
    this.mWaitingQueue.remove(request);
  }

  protected void cancelTask(String uniqueKey)
  {
    this.mWaitingQueue.remove(uniqueKey);
  }

  /**
   * Decodes downloaded bytes on the pool. A failed decode removes the task and retries, while a
   * failed scale or round ends with `notifyUIFailure` and no retry. On success it notifies the
   * task, then caches the processed bitmap in memory and the raw bytes on disk. The stream is
   * closed and the task removed on every path.
   */
  public void decodeBitmap(final BitmapHttpTask task, final ByteArrayOutputStream baos, final ImageRequest request, final long httpTime, final BitmapCache cache)
  {
    this.mThreadPoolExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        if (ImageLog.enabled)
          ImageLog.print("ImageProvider/TaskLoader", ">>>>>thread-----" + Thread.currentThread().getName());
        // `httpTime` is the caller's start time, so the difference is logged as download time,
        // e.g. `httpTime` 1000 and now 1350 gives 350 ms.
        long httpEndTime = System.currentTimeMillis();
        if (ImageLog.enabled)
          ImageLog.print("ImageProvider/TaskLoader", "time - [http]:" + (httpEndTime - httpTime) + " , url=" + request.getUrl());
        byte[] bytes = baos.toByteArray();
        // The target size is passed so the decoder can sample down, and the request is passed
        // along with it.
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length, request.getTargetWidth(), request.getTargetHeight(), request);
        if (bitmap == null)
        {
          ImageTaskManager.getInstance().removeTask(task);
          try
          {
            baos.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          // retry unless the request has been stopped and marked to be killed
          if (!request.getStopFlag() || !request.getShouldBeKilled())
          {
            task.callRetry();
            return;
          }
          if (ImageLog.enabled)
            ImageLog.print("ImageProvider/TaskLoader", ">>>>> BitmapProcess ExitTasksEarly [from http], url-" + request.getUrl());
        }
        else
        {
          // Scaling needs both target sizes positive and a scale type other than `NO_CROP`; for
          // example, a 0x200 target skips scaling and keeps the decoded size.
          if ((request.getTargetWidth() > 0) && (request.getTargetHeight() > 0) && (request.getScaleType() != ImageRequest.ScaleType.NO_CROP))
            bitmap = ImageUtils.scaleBitmap(bitmap, request.getTargetWidth(), request.getTargetHeight(), request.getUrl());
          // Rounding runs after scaling, so it works on the already scaled bitmap.
          if (request.getImageType() == ImageRequest.ImageType.ROUND)
            bitmap = ImageUtils.toRoundBitmap(bitmap, request.getRadius());
          // Either helper can yield null; this is treated as a final failure without retry, unlike
          // a null from decoding.
          if (bitmap == null)
          {
            task.notifyUIFailure();
            try
            {
              baos.close();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
            ImageTaskManager.getInstance().removeTask(task);
            return;
          }
          long totalTime = System.currentTimeMillis();
          if (ImageLog.enabled)
            ImageLog.print("ImageProvider/TaskLoader", "time - [total]:" + (totalTime - httpTime) + " , url=" + request.getUrl());
          if (ImageLog.enabled)
            ImageLog.print("ImageProvider/TaskLoader", ">>>>> download success, url=" + request.getUrl());
          // The UI is notified before caching. The memory cache is keyed by
          // `generateMemoryCacheKey(request)`, while the disk cache gets the original undecoded
          // bytes under the plain url.
          task.notifyUISuccess(bitmap);
          cache.addToMemoryCache(ImageUtils.generateMemoryCacheKey(request), new BitmapHolder(bitmap));
          cache.addToDiskCache(request.getUrl(), bytes);
          try
          {
            baos.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          ImageTaskManager.getInstance().removeTask(task);
        }
      }
    });
  }

  /**
   * File-based variant of the byte-array `decodeBitmap` with the same outcomes; it decodes from
   * `path`, and the downloaded file is deleted on every path instead of a stream being closed.
   */
  public void decodeBitmap(final BitmapHttpTask task, final File file, final String path, final ImageRequest request, final long httpTime, final BitmapCache cache)
  {
    this.mThreadPoolExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        if (ImageLog.enabled)
          ImageLog.print("ImageProvider/TaskLoader", ">>>>>thread-----" + Thread.currentThread().getName());
        long httpEndTime = System.currentTimeMillis();
        if (ImageLog.enabled)
          ImageLog.print("ImageProvider/TaskLoader", "time - [http]:" + (httpEndTime - httpTime) + " , url=" + request.getUrl());
        // Decoding reads from `path`, not from `file`; both are expected to name the same
        // download.
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(path, request.getTargetWidth(), request.getTargetHeight(), request);
        if (bitmap == null)
        {
          ImageTaskManager.getInstance().removeTask(task);
          file.delete();
          // retry unless the request has been stopped and marked to be killed
          if (!request.getStopFlag() || !request.getShouldBeKilled())
          {
            task.callRetry();
            return;
          }
          if (ImageLog.enabled)
            ImageLog.print("ImageProvider/TaskLoader", ">>>>> BitmapProcess ExitTasksEarly [from http], url-" + request.getUrl());
        }
        else
        {
          if ((request.getTargetWidth() > 0) && (request.getTargetHeight() > 0) && (request.getScaleType() != ImageRequest.ScaleType.NO_CROP))
            bitmap = ImageUtils.scaleBitmap(bitmap, request.getTargetWidth(), request.getTargetHeight(), request.getUrl());
          if (request.getImageType() == ImageRequest.ImageType.ROUND)
            bitmap = ImageUtils.toRoundBitmap(bitmap, request.getRadius());
          if (bitmap == null)
          {
            task.notifyUIFailure();
            file.delete();
            ImageTaskManager.getInstance().removeTask(task);
            return;
          }
          long totalTime = System.currentTimeMillis();
          if (ImageLog.enabled)
            ImageLog.print("ImageProvider/TaskLoader", "time - [total]:" + (totalTime - httpTime) + " , url=" + request.getUrl());
          if (ImageLog.enabled)
            ImageLog.print("ImageProvider/TaskLoader", ">>>>> download success, url=" + request.getUrl());
          task.notifyUISuccess(bitmap);
          cache.addToMemoryCache(ImageUtils.generateMemoryCacheKey(request), new BitmapHolder(bitmap));
          // The file is deleted right after being handed to the disk cache.
          cache.addToDiskCache(request.getUrl(), file);
          file.delete();
          ImageTaskManager.getInstance().removeTask(task);
        }
      }
    });
  }

  /**
   * Decodes the bytes only to check they form an image; the callback receives the raw bytes, not a
   * bitmap, and nothing is put in the memory cache. A failed decode removes the task and retries
   * unless the request is stopped and killed.
   */
  public void decodeByteArray(final BitmapByteArrayHttpTask task, final ByteArrayOutputStream baos, final ImageRequest request, final long httpTime, final BitmapCache cache)
  {
    this.mThreadPoolExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        if (ImageLog.enabled)
          ImageLog.print("ImageProvider/TaskLoader", ">>>>>thread-----" + Thread.currentThread().getName());
        long httpEndTime = System.currentTimeMillis();
        if (ImageLog.enabled)
          ImageLog.print("ImageProvider/TaskLoader", "time - [http]:" + (httpEndTime - httpTime) + " , url=" + request.getUrl());
        byte[] bytes = baos.toByteArray();
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length, request.getTargetWidth(), request.getTargetHeight(), request);
        if ((bitmap == null) || (bytes == null) || (bytes.length == 0))
        {
          ImageTaskManager.getInstance().removeTask(task);
          try
          {
            baos.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          // retry unless the request has been stopped and marked to be killed
          if (!request.getStopFlag() || !request.getShouldBeKilled())
          {
            task.callRetry();
            return;
          }
          if (ImageLog.enabled)
            ImageLog.print("ImageProvider/TaskLoader", ">>>>> BitmapProcess ExitTasksEarly [from http], url-" + request.getUrl());
        }
        else
        {
          if (bytes == null || bytes.length <= 0)
          {
            task.notifyUIFailure();
          }
          else
          {
            long totalTime = System.currentTimeMillis();
            if (ImageLog.enabled)
              ImageLog.print("ImageProvider/TaskLoader", "time - [total]:" + (totalTime - httpTime) + " , url=" + request.getUrl());
            if (ImageLog.enabled)
              ImageLog.print("ImageProvider/TaskLoader", ">>>>> download success, url=" + request.getUrl());
            // The callback gets its own copy, so its array is separate from the one passed to the
            // disk cache.
            byte[] data = new byte[bytes.length];
            System.arraycopy(bytes, 0, data, 0, bytes.length);
            task.notifyUISuccess(data);
            cache.addToDiskCache(request.getUrl(), bytes);
          }
          try
          {
            baos.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          ImageTaskManager.getInstance().removeTask(task);
        }
      }
    });
  }

  public void downloadBitmap(Context mContext, ImageRequest request, IImageByteArrayCallback callback, BitmapProcess mBitmapProcess, BitmapCache mImageCache)
  {
    // A request that joined an existing one leaves the waiting queue and gets its result from that
    // request's task; only a new request starts an HTTP task.
    if (addToSameByteArrayTask(this.mWaitingQueue, request, callback)) {
      this.mWaitingQueue.remove(request);
      return;
    }
    // Unlike a joined request, a new one is not removed from `mWaitingQueue` here.
    BitmapByteArrayHttpTask httpTask = new BitmapByteArrayHttpTask(mContext, request, callback, mBitmapProcess, mImageCache);
    if (httpTask != null)
      this.mThreadPoolExecutor.execute(httpTask);
  }

  public void downloadBitmap(Context mContext, ImageRequest request, IImageCallback callback, BitmapProcess mBitmapProcess, BitmapCache mImageCache)
  {
    // A request that joined an existing one leaves the waiting queue and gets its result from that
    // request's task; only a new request starts an HTTP task.
    if (addToSameTask(this.mWaitingQueue, request, callback)) {
      this.mWaitingQueue.remove(request);
      return;
    }
    BitmapHttpTask httpTask = new BitmapHttpTask(mContext, request, callback, mBitmapProcess, mImageCache);
    if (httpTask != null)
      this.mThreadPoolExecutor.execute(httpTask);
  }

  /**
   * Counterpart of `addRunningTask`; a removed runnable is no longer shut down by
   * `cancelAllTasks`.
   */
  public void removeRunningTask(Runnable runnable)
  {
    this.mRunningQueue.remove(runnable);
  }
}
