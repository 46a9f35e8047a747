/*
 * Reads the raw logcat stream on a background thread in 10 KB chunks and appends each chunk to the
 * XLog file. When the stream ends it reopens it up to a retry limit; after that, or after an
 * IOException, it posts message 100 to its Handler one hour later to start a fresh reader thread.
 * As bytes are read, free space on the data partition is rechecked every 500 KB, and writing stops
 * for good below 100 MB. The volatile mIsKilled flag is set from outside the reader thread, and
 * the loop checks it to stop.
 */
package com.norlelor.report.sdk.core.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;
import com.norlelor.report.sdk.core.log.reader.LogcatReader;
import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.report.sdk.helper.logcat.XLogUtis;

import java.io.IOException;

public class LogcatController {
    private static final String TAG = "LogRecord/LogcatCtorl";

    private Context context;
    /**
     * Replaced on every open, so killProcess acts only on the most recently opened stream.
     */
    private LogcatReader reader;

    private Thread thread;
    /**
     * Written by LogCore, killProcess and openReader on different threads and polled by the read
     * loop, hence volatile.
     */
    public volatile boolean mIsKilled = false;
    /**
     * dataPath and statFs are set only in onStartCommand, and hasEnoughSpace relies on both.
     */
    private String dataPath;
    private StatFs statFs;//获取文件大小的辅助类
    /**
     * Reused for every read; only the first bytesRead bytes of it are valid after each read.
     */
    private byte[] buffer = new byte[10240];    //10K
    /**
     * Counts bytes read since the last space check, not bytes on disk.
     */
    private int bytesWritten = 0;
    /**
     * Once cleared by onBytesRead, nothing in this class sets it back to true, so later reader
     * threads also stop at their first chunk.
     */
    private boolean writeEnabled = true;

    public LogcatController(Context context) {
        this.context = context;
    }

    /**
     * handle
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 100 is the delayed restart. readLogcat(0) runs on a thread of its own, so the
            // blocking read never holds this handler's thread, and with 0 retries the first end of
            // stream schedules another restart. The kill flag that the last loop's end left set is
            // cleared first.
            int what = msg.what;
            switch (what) {
                case 100:
                    mIsKilled = false;
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readLogcat(0);
                        }
                    });
                    thread.start();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 格式化异常信息
     *
     * @param exception 异常信息
     */
    private String formatException(Exception exception) {
        // Writes the message line and then one line per stack frame, so the trace can go into the
        // log file as plain text.
        StringBuffer buffer = new StringBuffer();
        buffer.append("FATAL Exception: " + exception.getMessage() + "\n");
        StackTraceElement[] stackTrace = exception.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            buffer.append(stackTrace[i].toString() + "\n");
        }
        return buffer.toString();
    }

    /**
     * 读取 logcat binary 流并写入文件，流结束时重新打开，
     * 重试次数达到上限后延时重启
     */
    private void readLogcat(int RetryTtimes) {
        // Counts end-of-stream events across reopens within this one call.
        int count = 0;

        try {
            // The label lets the inner loop jump back here to reopen the stream after it ends.
            reading:
            while (true) {
                // 重试伊始
                Log.v(TAG, " repeat  Times =  " + count);
                // Each pass writes its retry count into the log file, marking where each reopen
                // happened.
                XLogUtis.write(" repeat  Times =  " + count);

                Log.v(TAG, "mIsKilled " + mIsKilled);
                // 主动关闭则退出
                if (mIsKilled) {
                    break;
                }

                // 创建读写流
                openReader(context);
                LogRecordSetting.getInstance().setLogcatReaderExist(context, true);

                // 开始读取，Logcat 流结束时重新打开读写流
                for (;;) {
                    int bytesRead = reader.readContent(buffer);
                    if (bytesRead == -1) {
                        // The abnormal-exit marker is written only when the stream ended without a
                        // kill request.
                        if (!mIsKilled) {
                            LogRecordSetting.getInstance().setLogcatReaderExist(context, false);
                            Log.v(TAG, " handler start,"
                                    + "mLogcatReader line  is null,logcat exit unusual");
                            XLogUtis.write(Constants.LOGCAT_PROCESS_EXIST_UNUSUAL);
                            Log.v(TAG, " isServiceExitUnusual = true");
                        }
                        count++;
                        // With the limit of 5, the fifth end of stream makes count 5, schedules
                        // the one-hour restart and returns.
                        if (count >= RetryTtimes) {
                            sendDelayedExcute();
                            return;
                        } else {
                            continue reading;
                        }
                    }
                    // Counted before writing, so the space check already includes this chunk.
                    onBytesRead(bytesRead);

                    //在写之前通过大小判断是否写入硬盘
                    if (writeEnabled) {
                        XLogUtis.write(buffer, bytesRead);
                    } else {
                        XLogUtis.write("mIsEnableWrite  is false ");
                        return;
                    }

                    //外部配置是否读取循环
                    if (JsonParseUtils.isReadLogNoLooper()) {
                        Log.v(TAG, " JsonParseUtils.isReadLogNoLooper() =  ture");
                        return;
                    }

                    if (mIsKilled) {
                        Log.v(TAG, " writeLogcatLine iskilled ");
                        return;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            XLogUtis.write(formatException(e));
            sendDelayedExcute();
        }
    }

    private void openReader(Context context) throws
            IOException {
        // Clears the kill flag so that a reader opened after a kill can run.
        mIsKilled = false;
        reader = new LogcatReader(context);
    }

    /**
     * 判断data目录剩余空间是否足够继续写入
     */
    private boolean hasEnoughSpace() {
        // restat refreshes the figures for the current free space.
        statFs.restat(dataPath);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // Compared in long against 104,857,600. Available blocks exclude space reserved for the
        // system.
        long sizes = blocks * blockSize;
        Log.v(TAG, "left size = " + sizes);
        //size<100M,不能写入
        if (sizes < Constants.MAX_UPLOAD_LOGCATFILE_SIZE) {
            Log.v(TAG, "data大小不足，无法继续写入, sizes = " + sizes);
            return false;
        } else {
            return true;
        }
    }

    private void onBytesRead(int length) {
        // For example, with full 10,240-byte reads, the 50th read brings the count to 512,000 and
        // triggers the check, then the count resets to 0.
        bytesWritten += length;
        if (bytesWritten >= Constants.WRITE_LOGCATFILE_CHECK) {
            bytesWritten = 0;
            if (!hasEnoughSpace()) {
                writeEnabled = false;
            }
        }
    }

    /**
     * OnCreate 表示进程起始
     */
    public void OnCreate() {
        Log.v(TAG, "OnCreate");
    }

    /**
     * killProcess
     */
    public void killProcess() {
        Log.i(TAG, "killProcess mIsKilled = " + mIsKilled);
        try {
            // 关闭连接
            if (reader != null) {
                Log.v(TAG, "mLogcatReader is not null ");
                // Stopping the reader ends its stream, so the blocked read returns and the loop
                // sees mIsKilled.
                reader.killQuietly();
                mIsKilled = true;
            }

            if (thread != null) {
                // Drops the reference without interrupting the thread, so a later onStartCommand
                // starts a new reader thread.
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onDestory 进程结束
     */
    public void onDestory() {
        Log.v(TAG, "OnDestory ");
        // Removes both the pending delayed runnable and any queued message 100, so no restart
        // fires after the kill.
        handler.removeCallbacksAndMessages(null);
        killProcess();
    }

    /**
     * onStartCommand 启动阻塞线程，载入readLogcat循环读取线程
     */
    public void onStartCommand() {
        Log.v(TAG, "onStartCommand");

        //获取data目录，用于判断剩余空间
        dataPath = Environment.getDataDirectory().getPath();
        statFs = new StatFs(dataPath);

        //单开线程读取log流
        if (thread == null || !thread.isAlive()) {
            Log.e(TAG, "mLogcatThread.is null~~~");
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        readLogcat(Constants.LOGCAT_RETRY_TIMES);
                    } catch (Exception e) {
                        Log.v(TAG, "onStart unexpected IOException", e);
                        XLogUtis.write(formatException(e));  //将异常结束的异常信息也写入文件
                    } finally {
                        killProcess();
                        XLogUtis.write("logrecord ended");
                    }
                }
            });
            thread.start();
        } else {
            Log.e(TAG, "mLogcatThread.isAlive()~~~");
        }
    }

    /**
     * Posts a runnable that fires after one hour and then sends message 100; onDestory can cancel
     * it at either step.
     */
    public void sendDelayedExcute() {
        Log.v(TAG, " sendDelayedExcute ");
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 100;
                handler.sendMessage(msg);
            }
        };
        handler.postDelayed(r, Constants.LOGCAT_READER_RESTART_TIME);
    }
}
