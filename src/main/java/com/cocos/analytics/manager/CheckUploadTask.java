/*
 * Runs on the manager's scheduler every 30 seconds. Once the SDK is initialised it opens the event
 * database if needed, moves buffered events into it, and queues an UploadTask when rows are stored
 * and no earlier upload is still pending.
 */
package com.cocos.analytics.manager;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.report.Logger;

/*package*/ final class CheckUploadTask implements Runnable {
    private EventManager manager;

    /*package*/ CheckUploadTask(EventManager eventManager) {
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
                // The future check keeps at most one UploadTask queued or running at a time.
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
