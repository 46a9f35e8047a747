/*
 * Sends one batch of up to 100 stored events, running on the manager's upload executor. The batch
 * is removed from the database when the report is successful or marked not valid; on a failed or
 * missing report the rows stay for a later attempt.
 */
package com.cocos.analytics.manager;

import android.text.TextUtils;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.report.Logger;
import com.cocos.analytics.report.ReportClient;

/*package*/ final class UploadTask implements Runnable {
    public UploadTask(EventManager eventManager) {
    }

    @Override
    public final void run() {
        if (EventDatabase.isOpen()) {
            int count = EventDatabase.queryRecordsCount();
            // When checkNetwork fails, nothing is read and the rows wait for a later run.
            if (count != 0 && ReportClient.checkNetwork(CAAgent.sharedInstance().getContext())) {
                String queryRecords = EventDatabase.queryRecords(100);
                if (!TextUtils.isEmpty(queryRecords)) {
                    ReportClient report = ReportClient.postLog(queryRecords);
                    boolean delete = false;
                    // A null report keeps the rows, so a later upload posts them again.
                    if (report != null) {
                        if (report.isSuccess()) {
                            Logger.debug("send log succeeded!");
                            delete = true;
                        } else {
                            Logger.debug("send log failed!");
                            // records that will never be accepted are dropped as well
                            if (!report.isValid()) {
                                delete = true;
                            }
                        }
                    }
                    if (delete) {
                        EventDatabase.deleteQueriedRecords();
                        return;
                    }
                    return;
                }
                Logger.debug("data returned by queryRecordsByCount is empty!");
            }
        }
    }
}
