/*
 * Holds one loader's shared state: a fixed-size worker pool and the running and waiting queues.
 */
package com.norlelor.imageprovider.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The worker pool and task queues of a loader. The fields are shared with ImageTaskManager,
 * which adds requests to the waiting queue and sizes the pool.
 */
public class BaseTaskLoader
{
  /**
   * Core and max are both 3 and the queue is unbounded, so extra tasks wait in line rather than
   * add threads.
   */
  public final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  public final BitmapRunningQueue mRunningQueue = new BitmapRunningQueue();
  public final BitmapWaitingQueue mWaitingQueue = new BitmapWaitingQueue();
}
