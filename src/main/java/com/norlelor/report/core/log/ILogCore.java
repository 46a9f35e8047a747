/*
 * Declares the log module: a pair of methods per level (A, D, E, I, V, W) with and without a
 * Throwable, and addlog taking the level as text. It also has two init overloads that take an
 * ILogListener, service lifecycle hooks, recording start and stop with a snapshot, and reads of
 * collected logs or the logcat buffer by size.
 */
package com.norlelor.report.core.log;

import android.content.Context;

/**
 * The log module's interface, implemented by LogCore and reached through ReportSdk.
 */
public interface ILogCore {

    void A(String tag, String message);

    void A(String tag, String message, Throwable throwable);

    void D(String tag, String message);

    void D(String tag, String message, Throwable throwable);

    void E(String tag, String message);

    void E(String tag, String message, Throwable throwable);

    void I(String tag, String message);

    void I(String tag, String message, Throwable throwable);

    void V(String tag, String message);

    void V(String tag, String message, Throwable throwable);

    void W(String tag, String message);

    void W(String tag, String message, Throwable throwable);

    void addlog(String level, String tag, String content, Throwable throwable);

    String getLog(long logsize);

    String getLogFromLogcatBuffer(long size);

    boolean init(Context context, boolean isMainProcess, ILogListener listener, boolean useSystemLog);

    boolean init(Context context, boolean isMainProcess, ILogListener listener, boolean useSystemLog, boolean isMMDebug);

    void onCreate();

    void onDestroy();

    void onStartCommand();

    boolean release();

    void setJSCongfig(String congfigData);

    void snapShot();

    boolean startRecord();

    boolean stopRecord();
}
