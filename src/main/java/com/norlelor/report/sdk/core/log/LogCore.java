/*
 * Implements ILogCore by sending each log call either to android.util.Log or, as a structured
 * line, through XLogUtis into a memory-mapped text file. In the main process, init checks free
 * space on the data partition, points the log path at the app's files directory, initialises
 * XLogUtis and creates a LogcatController. Other processes instead connect a LogcatClient five
 * seconds later. startRecord and stopRecord either drive the controller directly or go through
 * ServiceHelper, depending on the process, and report the outcome to the listener. getLog flushes
 * XLog and returns a size-limited slice of the file, or of the logcat buffer when no file exists.
 */
package com.norlelor.report.sdk.core.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.norlelor.report.core.log.ILogCore;
import com.norlelor.report.core.log.ILogListener;
import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;
import com.norlelor.report.sdk.core.log.messenger.LogcatClient;
import com.norlelor.report.sdk.helper.FileHelper;
import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.report.sdk.helper.ilog.GalaLogUtils;
import com.norlelor.report.sdk.helper.logcat.RuntimeHelper;
import com.norlelor.report.sdk.helper.logcat.ServiceHelper;
import com.norlelor.report.sdk.helper.logcat.XLogUtis;
import com.norlelor.video.log.XLog;

import java.io.File;

/**
 * log模块核心类
 */
public class LogCore implements ILogCore {

    private String tag = "LogCore";


    /**
     * Volatile because the delayed LogcatClient runnable reads it on the handler's thread after
     * init has set it.
     */
    private volatile Context context;//context对象
    private ILogListener listener;//log初始化监听对象
    /**
     * Created only by a successful main-process init. Until then the lifecycle and record calls
     * that use it do nothing or report failure.
     */
    private LogcatController logcatController;//logcat 获取控制器

    private boolean useSystemLog = false;
    private boolean mainProcess;

    /**
     * Gates setJSCongfig. It is true only after a successful init.
     */
    private volatile boolean initialized = false;
    /**
     * Set by isBoxMemoryEnough. It stays null when free space is too low, and in that case init
     * never passes it to XLogUtis.
     */
    private String logPath;

    public LogCore() {

    }

    @Override
    public void A(String tag, String message) {
        // Each two-argument level method passes a null throwable, and every level funnels into
        // addlog with its single-letter name.
        A(tag, message, null);
    }

    @Override
    public void A(String tag, String message, Throwable throwable) {
        addlog("A", tag, message, throwable);
    }

    @Override
    public void D(String tag, String message) {
        D(tag, message, null);
    }

    @Override
    public void D(String tag, String message, Throwable throwable) {
        addlog("D", tag, message, throwable);
    }

    @Override
    public void E(String tag, String message) {
        E(tag, message, null);
    }

    @Override
    public void E(String tag, String message, Throwable throwable) {
        addlog("E", tag, message, throwable);
    }

    @Override
    public void I(String tag, String message) {
        I(tag, message, null);
    }

    @Override
    public void I(String tag, String message, Throwable throwable) {
        addlog("I", tag, message, throwable);
    }

    @Override
    public void V(String tag, String message) {
        V(tag, message, null);
    }

    @Override
    public void V(String tag, String message, Throwable throwable) {
        addlog("V", tag, message, throwable);
    }

    @Override
    public void W(String tag, String message) {
        W(tag, message, null);
    }

    @Override
    public void W(String tag, String message, Throwable throwable) {
        addlog("W", tag, message, throwable);
    }

    @Override
    public void addlog(String level, String tag, String content, Throwable throwable) {
        if (useSystemLog) {
            // Log.getStackTraceString(null) returns an empty string, so a call without a throwable
            // logs the message followed by one newline.
            Log.println(GalaLogUtils.getVersion(level), tag, content + "\n" + Log.getStackTraceString(throwable));
        } else {
            String log = GalaLogUtils.convertToGalaLogStructure(context, level, tag, content, throwable);
            // The appended newline keeps one structured entry per line in the XLog file.
            XLogUtis.write(log + "\n");
        }
    }

    @Override
    public String getLog(long logsize) {
        String log;

        //判断1.  强制刷新一次文件，保证 log 文本为最新！
        XLog.sync();

        //取logcat log，如果文本超过设置上限则截断
        File file = new File(Constants.MMAP_LOG_PATH);

        if (file != null && file.exists()) {
            //从文件获取 log数据
            String assignFile =
                    FileHelper.getAssignFile(file, LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize(),
                            Constants.LOGFILE_FRONT);
            // Deleting after reading means the next getLog does not return the same entries again;
            // until XLog writes again, it falls back to the logcat buffer.
            FileHelper.deleteFile(file);
            log = assignFile;
        } else {
            //从 logcat 缓冲区获取 log数据
            String logcatBuffer = RuntimeHelper.getLogcatBuffer();
            log = logcatBuffer;
        }
        // This trim applies to both sources, so the caller's size limit holds even when the
        // configured file size is larger.
        log = FileHelper.getSizeString(log, logsize);
        return log;
    }

    @Override
    public String getLogFromLogcatBuffer(long size) {
        // Skips the XLog file entirely and trims the live logcat buffer to the given size.
        String logcatBuffer = RuntimeHelper.getLogcatBuffer();
        String log = FileHelper.getSizeString(logcatBuffer, size);
        return log;
    }

    @Override
    public boolean init(Context context, boolean isMainProcess, ILogListener listener, boolean useSystemLog) {
        // Passes false for the debug flag.
        return init(context, isMainProcess, listener, useSystemLog, false);
    }

    @Override
    public boolean init(final Context con, final boolean isMainProcess, ILogListener listener,
                        boolean useSystemLog, boolean isMMDebug) {
        Log.v(tag, "init() ");
        Log.v(tag, "isMainProcess = " + isMainProcess);
        context = con;
        mainProcess = isMainProcess;
        this.listener = listener;
        this.useSystemLog = useSystemLog;

        LogRecordSetting.getInstance().setContext(context);

        //log 模块初始化失败条件 1.data剩余空间不足100M
        if (!isBoxMemoryEnough()) {
            initialized = false;
        } else {

            if (isMainProcess) {
                Log.i(tag, "mLogpath = " + logPath);
                // The byte size is narrowed to int; with no setting stored it is 262,144.
                boolean init = XLogUtis.init(logPath, (int) LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize()
                        , isMMDebug);
                if (init == false) {
                    if (this.listener != null) {
                        this.listener.initFail();
                    }
                } else {
                    // The controller is created only when XLogUtis initialised, and only once
                    // across repeated init calls.
                    if (logcatController == null) {
                        logcatController = new LogcatController(context);
                    }
                    if (this.listener != null) {
                        this.listener.initSuccess();
                    }
                }
                // initialized mirrors XLogUtis's result, so a failed init leaves setJSCongfig
                // disabled.
                initialized = init;
            } else {
                Log.v(tag, "LogcatClient begin");
                // The no-argument Handler binds to the calling thread's Looper, so in this branch
                // init must run on a Looper thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogcatClient.initialize(context);
                        LogcatClient.instance().connect();
                        Log.v(tag, "LogcatClient conect");
                    }
                }, 5000);

                // Reported as initialised at once, although the client connects only when the
                // 5,000 ms delay has passed.
                initialized = true;
            }
        }
        return initialized;
    }

    /**
     * 判断data剩余空间是否够用
     */
    public boolean isBoxMemoryEnough() {
        // Multiplies in long to avoid int overflow. For example, 4096-byte blocks with 25,600 free
        // give exactly 104,857,600 and pass, while 25,599 free gives 104,853,504 and fails.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getFreeBlocks();
        long remainSize = availableBlocks * blockSize;
        Log.v(tag, "data剩余空间大小：" + remainSize);

        if (remainSize < Constants.MAX_UPLOAD_LOGCATFILE_SIZE) {
            Log.v(tag, "data大小不足，无法记录log");
            return false;
        } else {
            Log.v(tag, "data大小充足，可以记录log");
            //设置数据目录下的 childlog.txt为文本存放路径
            logPath = context.getFilesDir().getAbsolutePath() + Constants.MMAP_LOG_PATH_SUFFIX;
            // Rewrites the shared static so that getLog reads the same file that XLogUtis was
            // initialised with.
            Constants.MMAP_LOG_PATH = logPath;
            return true;
        }
    }


    @Override
    public void onCreate() {
        Log.v(tag, "onCreate");

        // These lifecycle hooks are no-ops until a main-process init has created the controller.
        if (logcatController == null) {
            Log.v(tag, "mLogcatController is null");
            return;
        }

        logcatController.OnCreate();
    }

    @Override
    public void onDestroy() {
        Log.v(tag, "onDestroy");

        if (logcatController == null) {
            Log.v(tag, "mLogcatController is null");
            return;
        }

        logcatController.onDestory();
    }

    @Override
    public void onStartCommand() {
        Log.v(tag, "onStartCommand");

        if (logcatController == null) {
            Log.v(tag, "mLogcatController is null");
            return;
        }

        logcatController.onStartCommand();
    }

    @Override
    public boolean release() {
        Log.v(tag, "release() ");
        boolean isSuccess;
        try {
            if (logcatController != null) {
                // Setting the flag here covers the case where no reader exists yet; killProcess
                // sets it only when it has a reader to kill.
                logcatController.mIsKilled = true;
                logcatController.killProcess();
            }
            // Runs while the controller is still set, so in the main process onDestory removes any
            // pending delayed restart before the controller is dropped.
            stopRecord();//停止logcat流文件记录
            XLogUtis.release();
            logcatController = null;

            LogcatClient client = LogcatClient.instance();
            // Disconnects only an existing, connected client. Any exception in this sequence makes
            // release return false.
            if (client != null && client.isConnected()) {
                LogcatClient.instance().disconnect();
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public void setJSCongfig(String congfigData) {
        // Config is parsed only after a successful init, because parsing uses the stored context.
        if (initialized) {
            JsonParseUtils.parseJson(congfigData, context);
        } else {
            Log.i(tag, "LogCore is not inited, do not setJSCongfig");
        }
    }

    @Override
    public void snapShot() {
        Log.v(tag, "snapShot()");
        //强制刷新一次文件，保证 log 文本为最新！
        XLog.sync();
    }


    @Override
    public boolean startRecord() {
        Log.v(tag, "startRecord() ");
        Log.v(tag, "isMainProcess = " + mainProcess);
        boolean isSuccess;

        // Non-main processes go through ServiceHelper. The main process starts the controller's
        // reader thread directly, and the controller will not start a second thread while one is
        // alive.
        if (!mainProcess) {
            isSuccess = ServiceHelper.startService(mainProcess, context);
        } else {
            if (logcatController != null) {
                logcatController.onStartCommand();
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        }

        if (isSuccess == false) {
            if (listener != null) {
                listener.onStartRecordFail();
            }
        } else {
            if (listener != null) {
                listener.onStartRecordSuccess();
            }
        }

        return isSuccess;
    }


    /**
     * Mirrors startRecord. In the main process, onDestory cancels any pending restart and kills
     * the reader, and the listener gets the matching stop callback.
     */
    @Override
    public boolean stopRecord() {
        Log.v(tag, "stopRecord misMainProcess = " + mainProcess);

        boolean isSuccess;

        if (!mainProcess) {
            isSuccess = ServiceHelper.stopService(mainProcess, context);
        } else {
            if (logcatController != null) {
                logcatController.onDestory();
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        }

        if (isSuccess == false) {
            if (listener != null) {
                listener.onStopRecordFail();
            }
        } else {
            if (listener != null) {
                listener.onStopRecordSuccess();
            }
        }
        return isSuccess;
    }
}
