/*
 * Serves the receiving side of the start and stop requests through a Messenger.
 * onCreateMultiProcess must run before onBindMultiProcess; otherwise the binder returned is null.
 * Messages with what 0x0110 start and 0x0111 stop a service through ServiceHelper, and other codes
 * go to Handler's default handling.
 */
package com.norlelor.report.sdk.core.multiprocess;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.norlelor.report.core.multiprocess.IMultiProcess;
import com.norlelor.report.sdk.helper.logcat.ServiceHelper;

public class MultiProcessProxy implements IMultiProcess {

    public static final String TAG = "MultiProcessProxy";

    private Messenger messenger;
    private ProxyHandler handler;
    private Context context;

    public static final int MSG_TAG_STARD = 0x0110;
    public static final int MSG_TAG_STOP = 0x0111;

    /**
     * Returns null if onCreateMultiProcess has not run yet.
     */
    @Override
    public IBinder onBindMultiProcess(Intent intent) {
        if (messenger != null) {
            return messenger.getBinder();
        }
        return null;

    }

    @Override
    public void onCreateMultiProcess(Context context) {
        this.context = context;
        // The handler takes the Looper of the thread running onCreateMultiProcess, so incoming
        // requests are handled on that thread.
        handler = new ProxyHandler();
        messenger = new Messenger(handler);

    }

    class ProxyHandler extends Handler {

        private ProxyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Each request is acted on once, in arrival order, with no reply sent back to the
            // client.
            switch (msg.what) {
            case MSG_TAG_STARD:
                Log.v(TAG, "MSG_TAG_STARD");
                ServiceHelper.startService(true, context);
                break;
            case MSG_TAG_STOP:
                Log.v(TAG, "MSG_TAG_STOP");
                ServiceHelper.stopService(true, context);
                break;
            default:
                super.handleMessage(msg);
                break;
            }

        }

    }

}
