/*
 * Describes one image load and its per-request state: a stop flag checked across threads, and two
 * queues where later requests for the same URL can wait.
 */
package com.norlelor.imageprovider.base;

import com.norlelor.imageprovider.task.BitmapByteArrayRequestQueue;
import com.norlelor.imageprovider.task.BitmapRequestQueue;

/**
 * One image to load, by URL, at its original size. A request may be stopped; one that should be
 * killed (all are) is dropped by stopAllTasks. Callers asking for the same URL while it loads
 * wait in its same-task queues.
 */
public class ImageRequest {

    public enum ScaleType {
        CENTER_CROP, NO_CROP
    }

    public enum ImageType {
        NORMAL, ROUND
    }

    private final String url;
    /**
     * Volatile because BitmapWaitingQueue.clear sets it on one thread while workers read it on
     * others.
     */
    private volatile boolean stopFlag = false;
    private final BitmapRequestQueue sameTaskQueue = new BitmapRequestQueue();
    private final BitmapByteArrayRequestQueue sameByteArrayTaskQueue = new BitmapByteArrayRequestQueue();

    public ImageRequest(String url) {
        this.url = url;
    }

    /**
     * A request needs a URL to load.
     */
    public static boolean checkRequestValid(ImageRequest request) {
        // Null requests, null URLs and empty URLs are all rejected.
        return request != null && request.getUrl() != null && request.getUrl().length() > 0;
    }

    public String getUrl() {
        return url;
    }

    /** 0: the image keeps its own width. */
    public int getTargetWidth() {
        return 0;
    }

    /** 0: the image keeps its own height. */
    public int getTargetHeight() {
        return 0;
    }

    /**
     * Fixed values here: centre crop, normal shape, no corner radius.
     */
    public ScaleType getScaleType() {
        return ScaleType.CENTER_CROP;
    }

    public ImageType getImageType() {
        return ImageType.NORMAL;
    }

    public float getRadius() {
        return 0;
    }

    public boolean getStopFlag() {
        return stopFlag;
    }

    public void setStopFlag(boolean stop) {
        stopFlag = stop;
    }

    public boolean getShouldBeKilled() {
        return true;
    }

    /**
     * Created with the request, so each request has its own pair of queues.
     */
    public BitmapRequestQueue getSameTaskQueue() {
        return sameTaskQueue;
    }

    public BitmapByteArrayRequestQueue getSameByteArrayTaskQueue() {
        return sameByteArrayTaskQueue;
    }

    @Override
    public String toString() {
        // Shows only the URL, so requests for the same URL log alike.
        return "ImageRequest{" + url + "}";
    }
}
