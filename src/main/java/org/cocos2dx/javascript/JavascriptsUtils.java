/*
 * Static helpers for the game's script layer. Most of them hand device, app and version queries to
 * ActivityAdapter, and history, account and cookie records to HistoryDbCache. Others send Android
 * broadcasts to other apps, read and write files kept under the external-storage gala/user
 * directory, and push results back into the script engine through evalJavascriptCommand on the GL
 * thread. State shared across calls lives in static fields: the byte and time snapshot behind
 * getNetSpeed, the hasCalledMoveTaskToBack flag and the lazily created NativeTmcPlayer.
 * requestUpgradeInfo works asynchronously and delivers a URL-encoded string, which
 * decodeUpgradeInfo turns back into text.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.norlelor.report.ReportSdk;
import com.qidun.tvapi.NativeTmcPlayer;
import com.lordaza.Utils;
import com.qualafen.crashreporter.CrashReporter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptsUtils {
    private static final String TAG = "cocos Utils";
    private static String smPingbackData = "";
    public static final String prefName = "app";
    public static final String versionCodeKey = "versionCode";
    public static final String launchTimesKey = "launchTimes";
    public static final String failLaunchTimesKey = "failLaunchTimesKey";
    public static final String JIMI_PLAYER_BROADCAST_ACTION = "com.gitvchild.jimi.player";
    public static final String JIMI_CONTROL_BROADCAST_ACTION = "com.gitvchild.jimi.control";
    public static final String JIMI_HISTORY_BROADCAST_ACTION = "com.xgimi.home.history";
    public static final String BASELINE_RECEIVER_ACTION = "com.opt.video.action.SHARE_OPT_TOKEN";
    public static final String BASELINE_SEND_ACTION = "com.happy.wonderland.login";

    /**
     * Created on the first getQdsc call and reused by every later call.
     */
    private static NativeTmcPlayer mNativeTmcPlayer = null;

    public static void restart() {
        Cocos2dxHelper.setActivityIsRestart(true);
    }

    /**
     * Returns bytes received per second by this app's uid since the previous call, and updates the
     * shared snapshot. The first call only seeds mLastReceiveTime, so speedTime is 0 and it
     * returns 0. For example, 500000 new bytes over 2000 ms gives 500000*1000/2000 = 250000.
     */
    public static int getNetSpeed() {
        int speed = 0;
        long currentTrafficBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        long currentTime = System.currentTimeMillis();
        if (mLastReceiveTime == 0) {
            mLastReceiveTime = currentTime;
        }

        long speedTime = currentTime - mLastReceiveTime;
        if (speedTime > 0) {
            long speedByte = currentTrafficBytes - mLastReceiveBytes;
            // A counter that did not grow, or went down, leaves speed at 0 instead of reporting a
            // negative rate.
            if (speedByte > 0) {
                long nSpeed = speedByte * 1000 / speedTime;
                // The product is computed in long, so a huge burst over a short interval is
                // clamped rather than wrapping when cast to int.
                if (nSpeed > Integer.MAX_VALUE) {
                    speed = Integer.MAX_VALUE;
                } else {
                    speed = (int) nSpeed;
                }
            }
        }

        // Always stored, even when no rate was computed, so the next call measures only the
        // interval after this one.
        mLastReceiveBytes = currentTrafficBytes;
        mLastReceiveTime = currentTime;
        return speed;
    }

    /**
     * True as soon as any network reports CONNECTED. A missing service or a null info array yields
     * false.
     */
    public static boolean isNetworkConnected() {
        boolean result = false;
        ConnectivityManager mainCM = (ConnectivityManager) ActivityAdapter.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mainCM == null) {
            return result;
        }
        NetworkInfo[] info = mainCM.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return result;
    }

    public static String getFingerPrint() {
        return ActivityAdapter.getFingerPrint();
    }

    public static String getUUID() {
        return ActivityAdapter.getApkUUID();
    }

    public static String getEnvInfo() {
        return ActivityAdapter.getEnvInfo();
    }

    public static String getPingbackData() {
        return ActivityAdapter.getApkStartupParams();
    }

    public static boolean getApkIsAlone() {
        return ActivityAdapter.getApkIsAlone();
    }

    public static String getApkVersion() {
        return ActivityAdapter.getApkVersion();
    }

    public static String getAllAccountData() {
        return HistoryDbCache.getInstance().getAllAccountData();
    }

    public static String getAllHistoryData() {
        return HistoryDbCache.getInstance().getAllHistoryData();
    }

    /**
     * Returns the absolute path of the app-private directory named by apToken, creating it when it
     * does not exist yet.
     */
    public static String getDirFolderPath(String apToken) {
        File dirFile = ActivityAdapter.getContext().getDir(apToken, Context.MODE_PRIVATE);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile.getAbsolutePath();
    }

    public static void sendHistoryRecord(String recordJsoStr) {
        HistoryDbCache.getInstance().put(recordJsoStr);
    }

    public static void clearLocalRecord() {
        HistoryDbCache.getInstance().clear();
    }

    public static void deleteLocalRecord(String albumId) {
        HistoryDbCache.getInstance().removeAlbum(albumId);
    }

    public static void updateCookie(String key, String value) {
        HistoryDbCache.getInstance().updateCookie(key,value);
    }

    public static void sendDeviceIdBroadcast(String device_id) {
        Intent intent = new Intent(BASELINE_RECEIVER_ACTION);
        // Lets receivers in apps that are in the stopped state still get this broadcast.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", device_id);
        intent.putExtras(bundle);
        Log.d(TAG, "sendDeviceIdBroadcastToBaseLine device_id: " + device_id);
        ActivityAdapter.getContext().sendBroadcast(intent);
    }

    /**
     * Writes data to gala/user/apToken on external storage through Utils.saveData and returns its
     * result. A path that resolves outside that directory returns false before anything is
     * created. Missing parent directories and an empty file are created first, and any exception
     * from these steps also yields false.
     */
    public static boolean saveSafeData(String apToken, String data) {
        String filePath = Environment.getExternalStorageDirectory() + "/gala/user/" + apToken;
        Log.e(TAG, "debuglh filePath: " + filePath);
        if (!isInsideUserDir(filePath)) {
            return false;
        }
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            }
            boolean save_succ = Utils.saveData(ActivityAdapter.getContext(), filePath, data);
            Log.e(TAG, "debuglh save_success: " + save_succ);
            return save_succ;
        } catch (Exception e) {
            Log.e(TAG, "debuglh e: " + e.toString());
        }
        return false;
    }

    /**
     * Mirrors saveSafeData's path rule. A rejected path and a null result from Utils.fetchData
     * both come back as an empty string, so callers never receive null.
     */
    public static String fetchSafeData(String apToken) {
        String filePath = Environment.getExternalStorageDirectory() + "/gala/user/" + apToken;
        if (!isInsideUserDir(filePath)) {
            return "";
        }
        String fetch_data = Utils.fetchData(ActivityAdapter.getContext(), filePath);
        Log.e(TAG, "debuglh filePath: " + filePath);
        Log.e(TAG, "debuglh fetch_data length: " + (fetch_data == null ? 0 : fetch_data.length()));
        if (fetch_data == null) {
            return "";
        }
        return fetch_data;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A token such as "a/../../b"
     * resolves to gala/b and is rejected. Because a separator is required after the base, the
     * gala/user directory itself, or a sibling like gala/userX, is also rejected.
     */
    private static boolean isInsideUserDir(String filePath) {
        try {
            String base = new File(Environment.getExternalStorageDirectory() + "/gala/user").getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String encryptSafeData(String data) {
        return Utils.encryptData(ActivityAdapter.getContext(), data);
    }

    public static String decryptSafeData(String data) {
        return Utils.decryptData(ActivityAdapter.getContext(), data);
    }

    /**
     * Returns the same value as getApkVersion.
     */
    public static String getVersionCode() {
        return ActivityAdapter.getApkVersion();
    }

    public static String getVersionName() {
        return ActivityAdapter.getPluginVersion();
    }

    public static int getProcessId() {
        return android.os.Process.myPid();
    }

    public static int getAppSmsType() {
        return ActivityAdapter.getAppSmsType();
    }

    public static int getAppSmsDay() {
        return ActivityAdapter.getAppSmsDay();
    }

    public static int getAppOnStartTimes() {
        return ActivityAdapter.getAppOnStartTimes();
    }

    /**
     * The position is widened to long and stored under "timestamp" beside the raw JSON string.
     */
    public static void sendPlayBroadcast(String videoJsonData, int position) {

        Intent intent = new Intent(JIMI_PLAYER_BROADCAST_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString("gitvchild_cmd_ex", videoJsonData);
        bundle.putLong("timestamp", position);
        intent.putExtras(bundle);
        Log.d(TAG, "sendPlayBroadcast gitvchild_cmd_ex: " + videoJsonData + ", timestamp: " + String.valueOf(position));

        ActivityAdapter.getContext().sendBroadcast(intent);
    }

    /**
     * Converts a history JSON record into a JIMI_HISTORY_BROADCAST_ACTION broadcast. Each JSON
     * field is read before sending, so a missing or non-numeric field throws JSONException and
     * nothing is sent.
     */
    public static void setPlayRecordItem(String jsonStr) {
        Intent intent = new Intent(JIMI_HISTORY_BROADCAST_ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt("XgimiHistoryType", 100);
        bundle.putString("type", "gitvchild");
        try {
            JSONObject json = new JSONObject(jsonStr);
            bundle.putString("videoId", json.getInt("tvId") + "");
            bundle.putString("albumId", json.getInt("albumId") + "");
            bundle.putString("videoName", json.getString("baseTitle"));
            bundle.putString("videoPic", json.getString("basePic"));
            // timeStamp is multiplied by a long literal so the product cannot overflow int. For
            // example, 1700000000 becomes 1700000000000.
            bundle.putLong("historyAddTime", json.getInt("timeStamp") * 1000l);
            bundle.putLong("playTime", json.getInt("content"));
            intent.putExtras(bundle);
            Log.d(TAG, "Local record broadcast has sent! jsonStr: " + jsonStr);
            ActivityAdapter.getContext().sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to true only by moveTaskToBack and never reset in this class.
     */
    public static boolean hasCalledMoveTaskToBack = false;

    public static void moveTaskToBack() {
        // Set on the calling thread before the UI work is posted, so a reader sees it even if the
        // runnable has not run yet.
        hasCalledMoveTaskToBack = true;
        Log.d(TAG, "moveTaskToBack");
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JIMI_PLAYER_BROADCAST_ACTION);
                Bundle bundle = new Bundle();
                bundle.putString("gitvchild_cmd_ex", "moveTaskToBack");
                intent.putExtras(bundle);
                Log.d(TAG, "sendMoveTaskToBackBroadcast");
                ActivityAdapter.getContext().sendBroadcast(intent);

                boolean result = Cocos2dxHelper.getActivity().moveTaskToBack(true);
                String logRet = result ? "true" : "false";
                Log.d(TAG, "moveTaskToBack result: " + logRet);
            }
        });

    }

    public static void startHome() {
        Log.d(TAG, "startHome");
        Cocos2dxHelper.getCocos2dxActivity().onCallRestartHome();
    }

    public static void requestUpgradeInfo() {
        Log.d(TAG, "requestUpgradeInfo");
        // The upgrade query runs on a new thread, so requestUpgradeInfo returns at once, and the
        // answer reaches the script side later through evalJavascriptCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String info = Cocos2dxHelper.getCocos2dxActivity().onCallRequestUpgradeInfo();
                Log.d(TAG, "requestUpgradeInfo, upgrade info: " + info);
                if (info != null && !info.equals("")) {
                    try {
                        // URL encoding turns quotes and backslashes into % escapes, so the result
                        // can be wrapped in double quotes below as a literal. If encoding fails,
                        // the raw text is used unchanged.
                        info = URLEncoder.encode(info, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, "requestUpgradeInfo, URLEncoder.encode, exception: ", e);
                    }
                    Log.d(TAG, "requestUpgradeInfo, URlEncoder, info: " + info);
                    evalJavascriptCommand("upgradeinfo", String.format("\"%s\"", info));
                } else {
                    // With no info, the data argument is empty, so the generated call passes only
                    // the command name.
                    evalJavascriptCommand("upgradeinfo", "");
                }
            }
        }).start();

    }

    /**
     * Reverses the URL encoding done in requestUpgradeInfo. It returns null if decoding throws.
     */
    public static String decodeUpgradeInfo(String data) {
        String ret = null;
        try {
            ret = URLDecoder.decode(data, "UTF-8");
            Log.d(TAG, "decodeUpgradeInfo, decode result: " + ret);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "decodeUpgradeInfo, exception: ", e);
        }
        return ret;
    }

    public static void exitApp() {
        Log.d(TAG, "exitApp");
        Cocos2dxHelper.getCocos2dxActivity().onCallExitApp();
    }

    /**
     * The command is placed inside double quotes, but data is inserted verbatim as a script
     * expression, so callers must pass a complete literal. For example, ("upgradeinfo", "\"abc\"")
     * yields window.javaToJsBridge("upgradeinfo", "abc"). The code is queued with runOnGLThread
     * rather than evaluated on the calling thread.
     */
    public static void evalJavascriptCommand(String command, String data) {
        Log.d(TAG, "evalJavascriptCommand: " + command + ", " + data);
        String code = "if(window.javaToJsBridge) {window.javaToJsBridge(\""
                + command + "\", " + data + ")}" + "  else {cc.log(\"no window.javaToJsBridge\")}";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Utils.evalJavascriptCommand run code: " + code);
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }

    public static String getOpenAPKJsonStr() {
        return ActivityAdapter.getOpenAPKJsonStr();
    }

    public static String getPingbackExtend() {
        return ActivityAdapter.getPingbackExtend();
    }

    //log =========================
    public static void reportJsWarning(String desc, String trace, String type, String plgId, String pId) {
        Log.d(TAG, "reportJsWarning, msg: " + desc + ", stack:" + trace + ", addr:" + type + ", plgt:" + plgId + ", plgid" + pId);
        CrashReporter.getInstance().reportJsWarning(desc, trace, type, plgId, pId);
    }


    /**
     * Passes a fixed argument of 400 to ReportSdk.getLog and returns its string unchanged.
     */
    public static String getLog() {
        return ReportSdk.getLog(400);
    }

    // 用于 getNetSpeed 计算的上次接收字节数与时间
    private static long mLastReceiveBytes = 0;
    /**
     * Both stay 0 until the first getNetSpeed call, which treats a zero time as "no previous
     * sample".
     */
    private static long mLastReceiveTime = 0;

    /**
     * 返回QDSc
     *
     * @param qdInfo
     * @param timeStamp
     * @return
     */
    public static String getQdsc(String qdInfo, String timeStamp) {
        // Lazy creation: the first call builds the player and later calls reuse it. Only qdInfo
        // and the current activity are passed to qdsc.
        if (mNativeTmcPlayer == null) mNativeTmcPlayer = new NativeTmcPlayer();
        String qdsc = mNativeTmcPlayer.qdsc(Cocos2dxHelper.getActivity(), qdInfo);
        return qdsc;
    }

}
