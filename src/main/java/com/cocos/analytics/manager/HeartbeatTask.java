/*
 * Runs every 60 seconds on the manager's scheduler. Only while heartbeats are enabled and the SDK
 * has a context, it queues a heartbeat event through addEvent, which also triggers a database
 * check.
 */
package com.cocos.analytics.manager;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.report.Logger;

/*package*/ final class HeartbeatTask implements Runnable {
    private EventManager manager;

    /*package*/ HeartbeatTask(EventManager eventManager) {
        manager = eventManager;
    }

    @Override
    public final void run() {
        if (manager.heartbeatEnabled) {
            Logger.debug("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                manager.addEvent(new HeartbeatEvent(context));
            }
        }
    }
}
