/*
 * Buffers events in memory and moves them into EventDatabase on a background schedule. One
 * single-thread scheduler runs the upload check every 30 seconds, the heartbeat every 60 seconds,
 * and an extra check after each addEvent. A separate single-thread executor runs the uploads, so
 * at most one upload runs at a time. writeLock guards the buffer between callers of addEvent and
 * the flush on the scheduler thread.
 */
package com.cocos.analytics.manager;

import com.cocos.analytics.event.EventBase;
import com.cocos.analytics.report.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class EventManager {
    private static final Object writeLock = new Object();
    private ScheduledExecutorService scheduler = null;
    public ExecutorService uploadExecutor = null;
    /**
     * The last submitted upload; the check tasks look at it so a new upload is queued only after
     * this one is done.
     */
    public Future uploadFuture = null;
    private JSONArray pendingEvents = new JSONArray();
    public boolean heartbeatEnabled = false;

    public EventManager() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new CheckUploadTask(this), 30L, 30L, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 60L, 60L, TimeUnit.SECONDS);
        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    private synchronized void addRecordToDatabase(String what, String value) {
        if (EventDatabase.isOpen()) {
            EventDatabase.insertRecord(what, toUtf8Bytes(value));
        } else {
            Logger.error("addRecordToDataBase, database init failed!");
        }
    }

    /**
     * Writes every buffered event to the database and then empties the buffer. If the database is
     * not open, the events are only logged as an error and are still dropped.
     */
    public final void flushPendingEvents() {
        if (pendingEvents != null) {
            synchronized (writeLock) {
                for (int i = 0; i < pendingEvents.length(); i++) {
                    try {
                        addRecordToDatabase("userEvent", pendingEvents.get(i).toString());
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
                pendingEvents = new JSONArray();
            }
        }
    }

    public final void destroy() {
        Logger.debug("destroy...");
        flushPendingEvents();
        scheduler.shutdown();
        uploadExecutor.shutdown();
    }

    private static byte[] toUtf8Bytes(String text) {
        if (text != null) {
            try {
                return text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException unused) {
            }
        }
        return null;
    }

    /**
     * Only the event's buildExtra payload is buffered; the DelayedCheckTask then stores it and may
     * start an upload.
     */
    public final void addEvent(EventBase eventBase) {
        if (pendingEvents != null) {
            synchronized (writeLock) {
                pendingEvents.put(eventBase.buildExtra());
                scheduler.execute(new DelayedCheckTask(this));
            }
        }
    }

    public final void disableHeartbeat() {
        heartbeatEnabled = false;
    }

    public final void enableHeartbeat() {
        heartbeatEnabled = true;
    }
}
