/*
 * Does the same check as the periodic task, but is queued once per addEvent, so a new event is
 * written to the database and an upload can start without waiting for the next 30-second tick.
 */
package com.cocos.analytics.manager;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.report.Logger;

/*package*/ final class DelayedCheckTask implements Runnable {
    private EventManager manager;

    /*package*/ DelayedCheckTask(EventManager eventManager) {
        manager = eventManager;
    }

    @Override
    public final void run() {
        Logger.debug("checkAndUploadLog");
        if (CAAgent.isInited()) {
            if (!EventDatabase.isOpen()) {
                EventDatabase.open();
            }
            if (EventDatabase.isOpen()) {
                manager.flushPendingEvents();
                // Both check tasks run on the same single-thread scheduler, so they never test and
                // replace uploadFuture at the same moment.
                if (EventDatabase.queryRecordsCount() != 0 && (manager.uploadFuture == null || manager.uploadFuture.isDone())) {
                    manager.uploadFuture = manager.uploadExecutor.submit(new UploadTask(manager));
                    return;
                }
                return;
            }
            Logger.error("checkAndUploadLog, database is not open!");
        }
    }
}
