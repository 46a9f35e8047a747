/*
 * Coordinates downloading, verifying and installing an APK update through static state and one
 * main-thread Handler. download() first checks for an existing file named after the URL whose MD5
 * matches. Otherwise it posts INVOKE_DOWNLOAD_THREAD, and the handler starts a DownloadThread that
 * reports back with the codes below. The handler turns those codes into mErrorMsg and
 * mDownloadFinished, which callers poll through hasError, getErrorMsg, downloadFinished and
 * getProgress. Installing runs chmod on a worker thread, then posts an ACTION_VIEW intent back to
 * the main thread.
 */
package org.cocos2dx.javascript.utis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.javascript.utils.CryptUtils;
import org.cocos2dx.javascript.utils.DeviceUtils;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ApkUpgradeUtils {

    /**
     * These are the Message what codes shared with DownloadThread. The handler switches on them,
     * so each value must stay distinct.
     */
    public final static int DOWNLOAD_ERROR_INVALID_PARAMS = 100;                   //无效参数导致的错误
    public final static int DOWNLOAD_ERROR_NETWORK = 99;                           //网络异常导致错误
    public final static int DOWNLOAD_ERROR_NOT_ENOUGH_SPACE = 101;                 //磁盘不足导致的错误码
    public final static int DOWNLOAD_ERROR_MD5_CHECK_FAILED = 102;                 //md5 校验失败错误码
    public final static int DOWNLOAD_PROGRESS = 103;                               //下载进度
    public final static int DOWNLOAD_FINISHED = 104;                               //下载完成
    public final  static  int DOWNLOAD_MD5_CHECK_FINISHED = 105;                   //md5 校验完成
    public final static int INSTALL_PACKAGE = 106;                                 //安装文件

    public final static int INVOKE_DOWNLOAD_THREAD = 107;                          //触发下载线程

    /**
     * Written directly by DownloadThread through setProgress and by the DOWNLOAD_PROGRESS case. It
     * holds 0 to 100 while the content length is known.
     */
    private static int mProgress = 0;                                              //当前下载进度
    private static String mDownloadPath = "";                                      //当前下载路径
    private static String mDownloadFilePath = "";                                  //文件下载路径

    private static String mDownloadUrl = "";                                       //下载资源地址
    private static String mFileMD5 = "";                                           //文件的MD5值
    private static boolean mForceUpgrade = false;                                           //是否是强制更新，这里暂时用处不大


    private static String mErrorMsg = "";                                          //下载过程中发生的错误信息

    /**
     * Set true only by DOWNLOAD_MD5_CHECK_FINISHED. That happens after a verified download, or
     * when download() finds an already verified file without forceUpgrade.
     */
    private static boolean mDownloadFinished = false;

    /**
     * Set by packageDownloaded on a match, by DownloadThread before writing, and by
     * INSTALL_PACKAGE. install("") falls back to this path.
     */
    private static String mDownloadedFilePath = "";

    /**
     * Used both for storage directories and for starting the install activity.
     */
    protected static Context getContext() {
        return Cocos2dxHelper.getActivity();
    }

    private  static void _installApk(final String fullPath) {

        // Posting to the main-looper handler makes startActivity run on the UI thread, even though
        // install calls this from a worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent _intent = new Intent();
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _intent.setAction(Intent.ACTION_VIEW);
                _intent.setDataAndType(Uri.fromFile(new File(fullPath)), "application/vnd.android.package-archive");
                getContext().startActivity(_intent);
            }
        });

    }

    //赋予文件 644 权限，然后执行安装
    private static void chmod(final String fullPath) {

        // Mode 644 gives the owner read and write and everyone else read. Another process, such as
        // the installer, needs that read access to open a file in app storage.
        String[] command = {"chmod", "644", fullPath};
        ProcessBuilder builder = new ProcessBuilder(command);
        try{
            // start() does not wait for chmod to finish. The fixed 500 ms sleep gives it time
            // before the install intent, and a failed start is printed while installation still
            // proceeds.
            builder.start();
        }catch(IOException e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(500);
            _installApk(fullPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bound to the main looper, so messages sent from any thread are handled one at a time on the
     * UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_ERROR_INVALID_PARAMS:
                    mErrorMsg = "invalid params";
                    showDownloadErrorDialog();
                    break;
                case DOWNLOAD_ERROR_NETWORK:
                    mErrorMsg = "network error";
                    break;
                case DOWNLOAD_ERROR_NOT_ENOUGH_SPACE:
                    mErrorMsg = "not enough space";
                    showNotEnoughSpaceDialog();
                    break;
                case DOWNLOAD_ERROR_MD5_CHECK_FAILED:
                    mErrorMsg = "md5 check failed";
                    showMd5CheckFailedDialog();
                    break;
                case DOWNLOAD_PROGRESS:
                    // Progress arrives as a float under "progress" and is truncated, so 42.9
                    // becomes 42.
                    setProgress((int) msg.getData().getFloat("progress"));
                    break;
                case DOWNLOAD_MD5_CHECK_FINISHED: {      //md5 校验完成的通知
                    mDownloadFinished = true;


                    break;
                }
                case INSTALL_PACKAGE: {    //安装包
                    // The message's path replaces the stored path before installation starts.
                    mDownloadedFilePath = msg.getData().getString("path");
                    install(mDownloadedFilePath);
                    break;
                }

                case INVOKE_DOWNLOAD_THREAD: {     //唤起下载线程
                    Bundle extras = msg.getData();
                    // The "" defaults make an absent key reach DownloadThread's invalid-params
                    // check instead of passing null.
                    String _url = extras.getString("url", "");       //下载地址
                    String _md5 = extras.getString("md5", "");       //md5值
                    boolean _forceUpgrade = extras.getBoolean("forceUpgrade", false);  //是否强制更新
                    (new DownloadThread(getContext(), _url, _md5, _forceUpgrade)).start();
                    break;
                }

                default:
                    break;
            }
        }
    };

    public static void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }


    public static void reset() {
        // download() calls this first, so pollers never see the previous attempt's error, flag or
        // progress. mDownloadedFilePath is kept.
        mErrorMsg = "";
        mDownloadFinished = false;
        mProgress = 0;
    }

    public static boolean hasError() {
        // Any non-empty message counts as an error until reset clears it.
        return !mErrorMsg.equalsIgnoreCase("");
    }


    public static int getProgress() {
        return mProgress;
    }

    public static void setProgress(int progress) {
        mProgress = progress;
    }

    public static boolean downloadFinished() {
        return mDownloadFinished;
    }


    public static String getErrorMsg() {
        return mErrorMsg;
    }



    public static void setDownloadPath(String path) {
        mDownloadPath = path;
    }

    public static void setDownloadFilePath(String path) {
        mDownloadedFilePath = path;
    }

    /**
     * @param url     安装包下载路径
     * @param md5     md5值
     * @param forceUpgrade    是否强制更新
     * @desc 触发线程去操作下载事件
     */
    public static void download(String url, String md5, boolean forceUpgrade) {
        reset();
        mDownloadUrl = url;
        mFileMD5 = md5;
        mForceUpgrade = forceUpgrade;

        // packageDownloaded hashes any existing file synchronously on the calling thread before
        // anything is posted.
        if(packageDownloaded(url, md5)) {   //安装包已经下载了，不需要重新下载

            // A forced upgrade installs the verified file straight away. Otherwise only the
            // finished flag is set, leaving the prompt to the poller.
            if(forceUpgrade)  //直接安装
            {
                Message msg = new Message();
                msg.what = INSTALL_PACKAGE;
                Bundle _data = new Bundle();
                // packageDownloaded has just stored the matching file's path in
                // mDownloadedFilePath.
                _data.putString("path", mDownloadedFilePath);
                msg.setData(_data);
                sendMessage(msg);

            }else{     //提示更新
                Message msg = new Message();
                msg.what = DOWNLOAD_MD5_CHECK_FINISHED;
                sendMessage(msg);
            }



        }else{
            //需要重新下载
            Message msg = new Message();
            msg.what = INVOKE_DOWNLOAD_THREAD;
            Bundle _data = new Bundle();
            _data.putString("url", url);
            _data.putString("md5", md5);
            _data.putBoolean("forceUpgrade", forceUpgrade);
            msg.setData(_data);
            sendMessage(msg);
        }

    }

    /**
     * @desc  如果安装包已经下载好了，就不要再重新下载了
     */
    public static boolean packageDownloaded(String url, String md5){
        // The file name is the text after the last separator, so a URL ending in "/game.apk" gives
        // "game.apk". DownloadThread uses the same rule, so both refer to the same file.
        String fileName = url.substring(url.lastIndexOf(File.separator) + 1);
        String downloadPath = "";
        // External files storage is preferred whenever the SD card is reported available. Unlike
        // DownloadThread there is no space check here, and only the one directory chosen is
        // examined.
        if (DeviceUtils.isSdCardAvailable() && (getContext().getExternalFilesDir(null) != null)) {
            downloadPath = getContext().getExternalFilesDir(null).getPath();
            if(downloadPath.equals("")) {
                downloadPath = getContext().getFilesDir().getPath();
            }
        }else{
            downloadPath = getContext().getFilesDir().getPath();
        }
        Log.d("cocos", "packageDownloaded downloadPath:" + downloadPath);
        //获取本地文件
        String fileFullName = downloadPath + File.separator + fileName;
        File downFile = new File(fileFullName);

        Log.d("cocos", "packageDownloaded fileFullName:" + fileFullName);
        if(downFile.exists()) {
            String _md5 = CryptUtils.md5sum(fileFullName);
            Log.d("cocos", "packageDownloaded md5sum fileMd5:" + _md5);
            // The comparison ignores case because md5sum returns lowercase hex. A read failure
            // yields "", which fails for any non-empty md5.
            if(_md5.equalsIgnoreCase(md5)) {

                mDownloadedFilePath = fileFullName;
                return true;
            }
        }
        return false;
    }


    /*安装包下载成功后，执行安装*/
    public static void install(String fileFullPath) {

        // An empty argument falls back to the last known downloaded path. The worker thread keeps
        // chmod's sleep off the caller, which is the UI thread when called from the handler.
        final String finalFileFullPath = fileFullPath.equals("") ? mDownloadedFilePath : fileFullPath;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                chmod(finalFileFullPath);
            }
        });
        thread.start();

    }

    public static void showDownloadErrorDialog() {
    }

    public static void showNotEnoughSpaceDialog() {
    }

    public static void showMd5CheckFailedDialog() {
    }
}
