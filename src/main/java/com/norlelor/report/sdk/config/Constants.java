/*
 * Shared constants for the log recording module: preference keys, byte sizes, timings, framing
 * strings and status texts. Sizes are in bytes and the restart time is in milliseconds, because it
 * is passed to Handler.postDelayed.
 */
package com.norlelor.report.sdk.config;

/**
 * 常量类
 */
public class Constants {

    /**
     * log相关
     */
    //logcat/trace 重启时间
    public static final int LOGCAT_READER_RESTART_TIME = 60 * 60 * 1000;
    /**
     * Preference key for whether the logcat stream is open. LogcatController writes true on open
     * and false when the stream ends without a kill.
     */
    public static final String KEY_LOGCAT_READER_EXIST = "key_logcat_reader_exist";

    //设置重启时间时候 key
    public static final String KEY_LOGCAT_ERROR_PRETIME = "key_logcat_error_pretime";
    public static final String KEY_LOGCAT_ERROR_SENDNUM = "key_logcat_error_sendnum";
    public static final String KEY_LOGCAT_ERROR_DATE = "key_logcat_error_date";

    //logcat 默认上传大小
    public static final int DEFAULT_UPLOAD_LOGCATFILE_SIZE = 256 * 1024;
    //logcat 最大上传大小
    public static final int MAX_UPLOAD_LOGCATFILE_SIZE = 100 * 1024 * 1024;

    //默认获取trace大小
    public static final long DEFAULT_UPLOAD_TRACE_SIZE = 100 * 1024;
    //每次记录logcat到文件需要判断的大小
    public static final int WRITE_LOGCATFILE_CHECK = 500 * 1024;

    //log pid
    public static final String KEY_LOGCAT_PID = "logcat_pid";
    /**
     * The number of times the stream can end (and be reopened) before the first reader thread
     * gives up and schedules the delayed restart.
     */
    public static final int LOGCAT_RETRY_TIMES = 5;


    /**
     * logRecord 开关
     */
    public static final String LOGRECORD_ENABLE = "logrecord_enable";

    // 上传logcat文件的大小
    public static final String KEY_LOGCAT_UPLOAD_RECORD_FILE_MAXSIZE = "logcat_upload_record_maxsize";
    // 上传trace文件的最大值
    public static final String KEY_TRACE_UPLOAD_RECORD_FILE_MAXSIZE = "trace_upload_record_maxsize";
    // 是否只上传buffer
    public static final String KEY_LOGRECORD_UPLOAD_ONLY_BUFFER = "logrecord_upload_only_buffer";
    // 是否不循环读取log
    public static final String KEY_LOGRECORD_READLOG_NO_LOOPER = "logrecord_readlog_no_looper";

    /**
     * log txt 路径
     */
    public static String MMAP_LOG_PATH = "/sdcard/childlog.txt";
    public static final String MMAP_LOG_PATH_SUFFIX = "/childlog.txt";

    //LOG 数据表示
    public static final String SEPARATOR_LOGCAT_START = "*************************Logcat Begin*************************\n";
    public static final String SEPARATOR_LOGCAT_END = "\n*************************Logcat End*************************\n\n";
    public static final String SEPARATOR_TRACE_START = "*************************Trace Begin*************************\n";
    public static final String SEPARATOR_TRACE_END = "\n*************************Trace End*************************\n";

    /**
     * Written into the log when the logcat stream ends without a kill having been requested.
     */
    public static final String LOGCAT_PROCESS_EXIST_UNUSUAL = ">>>>>>>>>>>>>>>>>>logcat_process_exist_unusual>>>>>>>>>>>>>>>>>>>> \n";

    /**
     * 关于logcat文件的读写位置
     */
    public static final int LOGFILE_FRONT = 0;
    public static final int LOGFILE_END = 1;


    /**
     * LOG模块的初始化释放信息
     */
    public static final String MSG_INIT_SUCCESS = "LOG模块初始化成功";
    public static final String MSG_INIT_FAIL = "LOG模块初始化失败";
    public static final String MSG_RELEASE_SUCCESS = "LOG模块释放成功";
    public static final String MSG_RELEASE_FAIL = "LOG模块释放失败";

    /**
     * 反馈相关
     */
    //通道
    public static final int UPLOAD_FEEDBACK = 1;
    public static final int UPLOAD_TRACKER = 2;

    //描述
    public static final String MSG_STARTRECORD_SUCCESS = "日志记录启动成功";
    public static final String MSG_STARTRECORD_FAIL = "日志记录启动失败";
    public static final String MSG_STOPRECORD_FAIL = "日志记录停止失败";
    public static final String MSG_STOPRECORD_SUCCESS = "日志记录停止成功";
    public static final String MSG_SENDREPORT_FAIL = "日志发送失败";
    public static final String MSG_SENDREPORT_SUCCESS = "日志发送成功";
    public static final String MSG_SENDREPORT_SENDING = "日志发送中";
    public static final String MSG_FEEDBACK = "logRecored 上传";
    public static final String MSG_NETDINOSE_PUSH = "网络诊断推送";

    //反馈incidentId 相关数据
    public static final String MSG_UPLOAD_FROM_NULL = "report form is null";
    public static final String MSG_UPLOAD_RESPONSE_JSONEXCEPTION = "report json exception";
    public static final String MSG_UPLOAD_RESPONSE_ERROR_INFO = "response error info";
    public static final String MSG_UPLOAD_RESPONSE_NULL = "report response is null";
    public static final String MSG_UPLOAD_RESPONSE_SUCCESS_WITHOUT_ID = "response success but id is not exist";
    public static final String MSG_LASTSEND_NOTCOMPLETE = "请等待本次反馈信息上传后，再开始记录，谢谢";
    /**
     * Response code that marks a successful upload reply.
     */
    public static final String MSG_UPLOAD_RESPONSE_SUCCESS_CODE = "A00000";
    public static final String MSG_UPLOAD_RESPONSE_INTERNAL_EXCEPTION_CODE = "-300";
}
