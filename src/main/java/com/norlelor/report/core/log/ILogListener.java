/*
 * Pairs a fail callback and a success callback for each of init, start recording and stop
 * recording.
 */
package com.norlelor.report.core.log;

/**
 * Told how the log module's init and recording went.
 */
public interface ILogListener {

    void initFail();

    void initSuccess();

    void onStartRecordFail();

    void onStartRecordSuccess();

    void onStopRecordFail();

    void onStopRecordSuccess();
}
