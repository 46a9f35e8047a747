/*
 * onCreateMultiProcess takes the service's context, and onBindMultiProcess takes the binding
 * intent and returns the binder given to clients.
 */
package com.norlelor.report.core.multiprocess;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The log service's side for other processes: what a service hands to onCreate and onBind.
 */
public interface IMultiProcess {

    IBinder onBindMultiProcess(Intent intent);

    void onCreateMultiProcess(Context context);
}
