/*
 * Reads and writes the log module's settings through a single lazily created LogRecordPreference.
 * Each getter reads the preference again on every call and also stores the result in a static
 * field. The two size setters take kilobytes and store bytes, so the matching getters return
 * bytes. Calls are a mix of static and instance methods on the singleton. The one instance getter
 * without a Context parameter needs setContext to have been called first; LogCore.init does this.
 */
package com.norlelor.report.sdk.config;

import android.content.Context;
import android.util.Log;

import com.norlelor.report.sdk.helper.LogRecordPreference;

/**
 * 配置参数
 */
public class LogRecordSetting {
	
    /**
     * Used only by getUploadLogcatRecordMaxSize; it is null until setContext runs.
     */
    private Context context;
    private static LogRecordSetting instance = new LogRecordSetting();

    /**
     * Shared by every method here. Once created, the Context passed to later calls is no longer
     * used to obtain it.
     */
    public static LogRecordPreference lp = null;
    
    /**
     * LogRecord 缓存的配置值
     */
    private static long traceUploadRecordMaxSize = 0L;
    public static long sUploadLogcatFileSize = 0L;
    private static boolean uploadOnlyBuffer = false;
    private static boolean readLogNoLooper = false;
    /**
     * -1 means no pid was saved, and it is also the read default.
     */
    private static int lastLogcatPid = -1;


    public static LogRecordSetting getInstance() {
        return instance;
    }

    /**
     * get 上次的 logcat pid
     */
    public static int getLastLogcatPid(Context context) {
        lp = getLogRecordPreference(context);
        lastLogcatPid = lp.getValue(Constants.KEY_LOGCAT_PID, -1);

        Log.i("LogRecord/LogRecordSetting ", "getLastLogcatPid = " + lastLogcatPid);
        return lastLogcatPid;
    }

    /**
     * setting，默认为true
     */
    public boolean getLogcatReaderExist(Context context) {
        lp = getLogRecordPreference(context);
        return lp.getValue(Constants.KEY_LOGCAT_READER_EXIST, true);
    }

    /**
     * Creates the preference only on the first call, with that call's Context. If that Context is
     * null, the null is passed to LogRecordPreference.getInstance.
     */
    public static LogRecordPreference getLogRecordPreference(Context context) {
        if (lp == null) {
            lp = LogRecordPreference.getInstance(context);
        }
        return lp;
    }


    /**
     * 获取上传trace的大小，默认100KB
     */
    public static long getUploadTraceRecordMaxSize(Context context) {
        lp = getLogRecordPreference(context);

        traceUploadRecordMaxSize = lp.getValue(Constants.KEY_TRACE_UPLOAD_RECORD_FILE_MAXSIZE,
                Constants.DEFAULT_UPLOAD_TRACE_SIZE);
        return traceUploadRecordMaxSize;
    }

    /**
     * 获取上传文件的大小
     *
     * @return long
     */
    public long getUploadLogcatRecordMaxSize() {
        // Uses the instance context instead of taking a parameter. This is why LogCore.init calls
        // setContext before it reads this size.
        lp = getLogRecordPreference(context);
        sUploadLogcatFileSize = lp.getValue(Constants.KEY_LOGCAT_UPLOAD_RECORD_FILE_MAXSIZE,
                (long) Constants.DEFAULT_UPLOAD_LOGCATFILE_SIZE);
        return sUploadLogcatFileSize;
    }

    /**
     * 是否只上传 buffer
     */
    public static boolean isUploadOnlyBuffer(Context context) {
        lp = getLogRecordPreference(context);
        uploadOnlyBuffer = lp.getValue(Constants.KEY_LOGRECORD_UPLOAD_ONLY_BUFFER, false);

        Log.i("LogRecord/LogRecordSetting ", "isUploadOnlyBuffer = " + uploadOnlyBuffer);
        return uploadOnlyBuffer;
    }

    public static boolean isReadLogNoLooper(Context context) {
        lp = getLogRecordPreference(context);
        readLogNoLooper = lp.getValue(Constants.KEY_LOGRECORD_READLOG_NO_LOOPER, false);

        Log.i("LogRecord/LogRecordSetting ", "isReadLogNoLooper = " + readLogNoLooper);
        return readLogNoLooper;
    }

    /**
     * set context，需要在 init() 设置
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * setting，logcat 读取流是否存在
     */
    public void setLogcatReaderExist(Context context, boolean exist) {
        lp = getLogRecordPreference(context);
        lp.setValue(Constants.KEY_LOGCAT_READER_EXIST, exist);
    }

    /**
     * save 此次的 logcat pid
     */
    public static void saveLastLogcatPid(Context context, int pid) {
        lp = getLogRecordPreference(context);
        lp.setValue(Constants.KEY_LOGCAT_PID, pid);
    }

    /**
     * setting，saveUploadOnlyBuffer
     */
    public void setUploadOnlyBuffer(Context context, boolean onlyBuffer) {
        lp = getLogRecordPreference(context);
        lp.setValue(Constants.KEY_LOGRECORD_UPLOAD_ONLY_BUFFER, onlyBuffer);
    }

    /**
     * setting，是否不循环读取log
     */
    public void setReadLogNoLooper(Context context, boolean noLooper) {
        lp = getLogRecordPreference(context);
        lp.setValue(Constants.KEY_LOGRECORD_READLOG_NO_LOOPER, noLooper);
    }

    /**
     * 设置上传文件的大小，默认值为256KB，设置单位为KB
     *
     * @param size 上传文件的大小(KB)
     */
    public void setUploadLogcatRecordMaxSize(Context context, long size) {
        lp = getLogRecordPreference(context);
        // Converts KB to bytes before storing; for example, 512 is stored as 524,288.
        lp.setValue(Constants.KEY_LOGCAT_UPLOAD_RECORD_FILE_MAXSIZE, size * 1024);
    }

    /**
     * 设置上传的trace值大小，默认100KB，设置单位为KB
     * @param size 上传文件的大小(KB)
     */
    public void setUploadTraceRecordMaxSize(Context context, long size) {
        lp = getLogRecordPreference(context);
        // Same KB-to-bytes conversion as above; with nothing stored, the getter falls back to
        // 102,400.
        lp.setValue(Constants.KEY_TRACE_UPLOAD_RECORD_FILE_MAXSIZE, size * 1024);
    }
}
