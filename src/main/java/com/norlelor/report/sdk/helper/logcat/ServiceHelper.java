/*
 * Starts and stops log recording in one of two ways. Outside the main process it calls the
 * LogcatClient singleton directly. In the main process it starts or stops a service addressed by
 * the action "<package name>.project.logrecord.LRProxyService". On SDK levels above 20 that action
 * is first resolved to an explicit component, since Android 5.0 rejects implicit intents for
 * services. The public start and stop methods are static synchronized, so they share the class
 * lock and never overlap.
 */
package com.norlelor.report.sdk.helper.logcat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.norlelor.report.sdk.core.log.messenger.LogcatClient;

import java.util.List;

public class ServiceHelper {
    private static void startLogcatRecord() {
        LogcatClient.instance().startLogRecord();
    }

    private static void startProxyService(Context context) {
        // Up to SDK 20, the implicit action intent is passed as it is.
        if (!isSDKMoreFive()) {
            Intent intent = new Intent(context.getPackageName() + ".project.logrecord.LRProxyService");
            context.startService(intent);
            return;
        }
        Intent implicitIntent = new Intent();
        implicitIntent.setAction(context.getPackageName() + ".project.logrecord.LRProxyService");
        Intent explicitIntent = createExplicitFromImplicitIntent(context, implicitIntent);
        context.startService(new Intent(explicitIntent));
    }

    private static void stopLogcatRecord() {
        LogcatClient.instance().stopLogRecord();
    }

    private static synchronized void stopProxyService(Context context) {
        if (!isSDKMoreFive()) {
            Intent intent = new Intent(context.getPackageName() + ".project.logrecord.LRProxyService");
            context.stopService(intent);
            return;
        }
        Intent implicitIntent = new Intent();
        implicitIntent.setAction(context.getPackageName() + ".project.logrecord.LRProxyService");
        Intent explicitIntent = createExplicitFromImplicitIntent(context, implicitIntent);
        context.stopService(new Intent(explicitIntent));
    }

    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // Only a single match is accepted; no match, a null list or several matches all give null.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // Copies the implicit intent, keeping its action, and pins it to the resolved package and
        // class.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    public static boolean isSDKMoreFive() {
        // True from SDK 21 on; the logged text names KITKAT_WATCH, which is level 20.
        boolean isMoreFive = Build.VERSION.SDK_INT > 20;
        Log.v("LogRecord/ServiceHelper", "Build.VERSION.SDK_INT  = " + Build.VERSION.SDK_INT);
        Log.v("LogRecord/ServiceHelper", "Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH = " + isMoreFive);
        return isMoreFive;
    }

    public static synchronized boolean startService(boolean isMainProcess, Context context) {
        Log.v("LogRecord/ServiceHelper", "startService  isMainProcess = " + isMainProcess);
        try {
            if (!isMainProcess) {
                startLogcatRecord();
            } else {
                startProxyService(context);
            }
            // True only means the request was dispatched without throwing; any exception is
            // printed and turns into false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized boolean stopService(boolean isMainProcess, Context context) {
        Log.v("LogRecord/ServiceHelper", "stopService  isMainProcess = " + isMainProcess);
        try {
            if (!isMainProcess) {
                stopLogcatRecord();
            } else {
                stopProxyService(context);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
