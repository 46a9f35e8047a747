/*
 * Worker thread that fetches one APK over HTTP, stores it in external or internal app storage,
 * verifies its MD5 and reports each outcome to ApkUpgradeUtils as handler messages. The response's
 * Content-Length decides where to write, or whether there is room at all, before any bytes are
 * saved. Progress is pushed into ApkUpgradeUtils during the copy. After the streams close, it
 * sends DOWNLOAD_FINISHED and then the MD5 result, while earlier failures end the run with invalid
 * params, not enough space or network error.
 */
package org.cocos2dx.javascript.utis;

import android.content.Context;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.javascript.utils.CryptUtils;
import org.cocos2dx.javascript.utils.DeviceUtils;
import org.cocos2dx.javascript.utils.FileUtils;

public class DownloadThread extends Thread {
    private Context mContext = null;
    private String mUrl = "";             //下载路径
    private String mMD5 = "";             //md5值
    private boolean mForceUpgrade = false;           //是否强制更新


    public DownloadThread(Context context, String url, String md5, boolean forceUpgrade) {
        mContext = context;
        mUrl = url;
        mMD5 = md5;
        mForceUpgrade = forceUpgrade;
    }

    /**
     * @param fileLength 文件的长度，剩余空间需大于该值
     * @return 获取当前的安装包文件路径，空间不足时返回空串
     */
    private String getDownloadPath(int fileLength) {

        boolean sdCardAvailable = false;
        String downloadPath = "";
        if (DeviceUtils.isSdCardAvailable()) {
            // The external directory is used only when the SD card is available and its spare
            // quantity exceeds the length. mkdirs creates the directory if needed.
            if (DeviceUtils.getSDCardSpareQuantity() > fileLength) {    //SD卡上有足够的可用空间

                try {
                    if (mContext.getExternalFilesDir(null) != null) {
                        downloadPath = mContext.getExternalFilesDir(null).getPath();
                        File fp = new File(downloadPath);
                        if (!fp.exists()) {
                            fp.mkdirs();
                        }
                        sdCardAvailable = true;


                    } else {
                        sdCardAvailable = false;
                        downloadPath = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sdCardAvailable = false;
                    downloadPath = "";
                }
            }
        }

        // Internal storage is the fallback both when the SD card is unusable and when it lacks
        // room. If internal space is also short, "" is returned and run reports NOT_ENOUGH_SPACE.
        if ((!sdCardAvailable) && (DeviceUtils.getDataSpareQuantity() > fileLength)) { //如果sd卡不可用，就把它放在files目录里
            downloadPath = mContext.getFilesDir().getPath();
            File fp = new File(downloadPath);
            if (!fp.exists()) {
                fp.mkdirs();
            }
        }

        return downloadPath;
    }

    /**
     * @param strurl
     * @desc 获取文件大小
     */
    private int getFileLength(String strurl) {
        // Returns 0 when the URL is malformed or no connection can be opened. It returns -1 when
        // the server gives no length.
        int fileLength = 0;
        try {
            URL url = new URL(strurl);
            HttpURLConnection con1 = (HttpURLConnection) url.openConnection();
            fileLength = con1.getContentLength();
            con1.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileLength;
    }

    @Override
    public void run() {

        // An empty url or md5 is rejected before any network access. The handler then records
        // "invalid params".
        if ((mUrl.equalsIgnoreCase("")) || (mMD5.equalsIgnoreCase(""))) {
            Message message = new Message();
            message.what = ApkUpgradeUtils.DOWNLOAD_ERROR_INVALID_PARAMS;
            ApkUpgradeUtils.sendMessage(message);

            return;
        }

        try {
            URL url = new URL(mUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // A connect or read stall longer than 20 s throws SocketTimeoutException, an
            // IOException, which is reported as a network error.
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setRequestMethod("GET");
            // "Charset" is sent as an ordinary request header.
            con.setRequestProperty("Charset", "UTF-8");
            con.connect();

            // getContentLength returns -1 when the length is unknown or exceeds Integer.MAX_VALUE.
            int fileLength = con.getContentLength();
            String downloadPath = getDownloadPath(fileLength);
            if(downloadPath.equalsIgnoreCase("")) {
                Message errorMsg = new Message();
                errorMsg.what = ApkUpgradeUtils.DOWNLOAD_ERROR_NOT_ENOUGH_SPACE;
                ApkUpgradeUtils.sendMessage(errorMsg);
                return;
            }

            // This uses the same naming rule as packageDownloaded, so a later download() call can
            // find this file and reuse it.
            int nPos = mUrl.lastIndexOf(File.separator);
            String fileName = mUrl.substring(nPos + 1);
            String fileFullPath = downloadPath + File.separator + fileName;

            // The paths are published before writing begins, so install("") targets this file.
            ApkUpgradeUtils.setDownloadPath(downloadPath);
            ApkUpgradeUtils.setDownloadFilePath(fileFullPath);

            //开始下载了
            int count;
            byte data[] = new byte[4096];
            int total = 0;
            int progress;
            BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
            File f = new File(fileFullPath);
            // FileOutputStream truncates any existing file of the same name, overwriting stale or
            // partial copies.
            OutputStream output = new FileOutputStream(f);

            while ((count = bis.read(data)) != -1) {
                total += count;
                // 将缓冲区内的数据写入到文件
                output.write(data, 0, count);
                if (fileLength > 0) {
                    // For example, 1,048,576 of 4,194,304 bytes gives 0.25 × 100 = 25. The value
                    // is set directly, without going through the handler.
                    progress = (int) (((float) total / (float) fileLength) * 100.0f);
                    ApkUpgradeUtils.setProgress(progress);
                }

            }
            bis.close();
            output.close();

            //发送下载完成的消息
            Message successfulMsg = new Message();
            // This only means the bytes were written. The handler has no case for it, so
            // downloadFinished() stays false until the MD5 check passes.
            successfulMsg.what = ApkUpgradeUtils.DOWNLOAD_FINISHED;
            ApkUpgradeUtils.sendMessage(successfulMsg);

            //md5 校验
            String md5 = CryptUtils.md5sum(fileFullPath);
            // On a mismatch the file is removed, so packageDownloaded will not reuse it, and
            // MD5_CHECK_FAILED is sent. On a match the handler sets the finished flag.
            if (!md5.equalsIgnoreCase(mMD5)) {
                FileUtils.removeDir(fileFullPath);
                Message message = new Message();
                message.what = ApkUpgradeUtils.DOWNLOAD_ERROR_MD5_CHECK_FAILED;
                ApkUpgradeUtils.sendMessage(message);
            } else {
                Message _message = new Message();
                _message.what = ApkUpgradeUtils.DOWNLOAD_MD5_CHECK_FINISHED;
                ApkUpgradeUtils.sendMessage(_message);
            }

        } catch (MalformedURLException e) {
            // A malformed URL is also reported as a network error.
            Message message = new Message();
            message.what = ApkUpgradeUtils.DOWNLOAD_ERROR_NETWORK;
            ApkUpgradeUtils.sendMessage(message);
            e.printStackTrace();
        } catch (IOException e) {
            Message message = new Message();
            message.what = ApkUpgradeUtils.DOWNLOAD_ERROR_NETWORK;
            ApkUpgradeUtils.sendMessage(message);
            e.printStackTrace();
        }
    }
}
