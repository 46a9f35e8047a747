/*
 * Sends analytics logs over HTTPS, wraps the server's JSON reply, and keeps session bookkeeping in
 * preferences. postLog Base64-encodes the payload and prefixes it with a truncated SHA-1 signature
 * keyed by AppInfo's sign key. It posts the result and, on HTTP 200, parses the body into an
 * instance whose status drives isSuccess and isValid. checkNetwork separately pre-checks
 * permissions and connectivity. createSession hashes the device id and a timestamp into a stored
 * session id, and isPaused measures an hour against a stored time in seconds.
 */
package com.cocos.analytics.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportClient {

    /**
     * Server status code: 0 is success, 101 to 104 are the known rejection codes, and any other
     * value is valid but not successful.
     */
    private int status = 0;

    public ReportClient(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // getInt throws JSONException when the key is missing or not numeric, and postLog's catch
        // turns that into a null result.
        status = json.getInt("status");
        String info = "";
        switch (status) {
            case 101:
                info = "missing appID";
                break;
            case 102:
                info = "app not exist";
                break;
            case 103:
                info = "app sign error";
                break;
            case 104:
                info = "json format invalid";
                break;
            default:
                break;
        }
        // Only the four known codes log an error; other non-zero statuses pass silently.
        if (!TextUtils.isEmpty(info)) {
            Logger.error("response failed: " + info);
        }
    }

    /**
     * 计算字符串的 SHA-1 摘要
     *
     * @return SHA-1 摘要的十六进制字符串
     */
    static String sha1Hex(String message) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(message.getBytes());
            byte[] sha1Bytes = sha1.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < sha1Bytes.length; ++i) {
                // Masking with 0xff maps a negative byte into 0 to 255, so toHexString gives one
                // or two digits instead of a sign-extended eight.
                String hex = Integer.toHexString(sha1Bytes[i] & 0xff);
                // Pads single digits, e.g. byte 0x0a gives "a" and becomes "0a", so the 20-byte
                // digest always yields 40 characters.
                if (hex.length() < 2)
                    builder.append(0);
                builder.append(hex);
            }
            return builder.toString();
        } catch(NoSuchAlgorithmException e) {
            return "";
        }
    }


    /**
     * Check permission
     */
    static boolean hasPermission(Context context, String permission) {
        // A null context or an empty permission counts as not granted.
        if (null == context || permission.equals("")) {
            Logger.warn("Incorrect permission");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        int status = packageManager.checkPermission(permission, context.getPackageName());
        return PackageManager.PERMISSION_GRANTED == status;
    }

    /**
     * Check whether the network is usable
     */
    public static boolean checkNetwork(Context context) {

        if (context != null) {
            if (!hasPermission(context, android.Manifest.permission.INTERNET)) {
                Logger.error(android.Manifest.permission.INTERNET + " permission should be added into AndroidManifest.xml.");
                return false;
            }
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {

                // getActiveNetworkInfo needs ACCESS_NETWORK_STATE, so this check runs before that
                // call.
                if (!hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                    Logger.error(android.Manifest.permission.ACCESS_NETWORK_STATE + " permission should be added into AndroidManifest.xml.");
                    return false;
                }
                NetworkInfo info = conn.getActiveNetworkInfo();
                if (null != info && info.isAvailable()) {
                    return true;
                } else {
                    Logger.warn("Network is not available.");
                    return false;
                }
            }
            // With no connectivity service the network state cannot be known, so it is reported as
            // unusable.
            return false;
        } else {
            Logger.error("context is null");
            return false;
        }
    }

    public static ReportClient postLog(String content) {
        Logger.debug("post log: " + content);
        try {
            URL reportUrl = new URL("https://reportlog.cocos.com");
            HttpURLConnection conn = (HttpURLConnection) reportUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.connect();
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // Base64.DEFAULT inserts line breaks, and these stay part of both the signed string
            // and the body.
            content = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
            // The signature covers the encoded text with the sign key appended, e.g. encoded
            // "YQ==\n" and key k are hashed as "YQ==\nk"; the key itself is not written to the
            // body.
            String authKey = sha1Hex(content + AppInfo.getSignKey());
            //取sha1的前32位
            content = authKey.substring(0, 32) + content;
            // writeBytes keeps only the low byte of each char, which loses nothing here because
            // hex and Base64 are ASCII.
            dos.writeBytes(content);
            dos.flush();
            dos.close();

            int code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                BufferedReader inStrem = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String line = null;
                // Lines are joined without newlines, which does not affect JSON parsing.
                while ((line = inStrem.readLine()) != null) {
                    builder.append(line);
                }
                inStrem.close();
                return new ReportClient(builder.toString());
            } else {
                Logger.error("response code = " + code);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Null means no parsed reply: a non-200 code or any exception, including a JSON parse
        // failure.
        return null;
    }

    /**
     * 是否暂停一个session
     * @param context
     * @return
     */
    public static boolean isPaused(Context context) {
        long now = System.currentTimeMillis() / 1000;
        long sessionSaveTime = new Preferences(context).getLong("pause_time", 0);
        // 0 is the default when no pause time is stored, so no pause has been recorded.
        if(0 == sessionSaveTime) {
            return false;
        }
        // Both times are in seconds, so a gap over 3600 is more than an hour, e.g. paused at 1000
        // and now 4601 gives 3601 and returns true; exactly 3600 returns false.
        return ((now - sessionSaveTime) > 3600);
    }

    public static String createSession(Context context) {
        // Device id and timestamp are joined with no separator before hashing.
        String uniqueId = String.format("%s%s", DeviceInfo2.getDeviceId(context), DeviceInfo2.getTimestamp());
        // The MD5 hex gives a 32-character id whatever the input length.
        String session = md5Hex(uniqueId);
        new Preferences(context).putString("session_id", session);
        saveSessionTime(context);
        return session;
    }

    private static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuilder builder = new StringBuilder();
            for (byte item : digest) {
                int n = item & 0xff;
                // Same zero-padding as sha1Hex, done by comparing the value rather than the string
                // length.
                if (n < 0x10)
                    builder.append("0");
                builder.append(Integer.toHexString(n));
            }
            return builder.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static void saveSessionTime(Context context) {
        // Stored in seconds, matching the units isPaused compares.
        new Preferences(context).putLong("session_save_time", System.currentTimeMillis() / 1000);
    }

    public boolean isSuccess() {
        // Only 0 counts as success; a status outside 101 to 104 can be valid yet not successful.
        if (status == 0) {
            return true;
        }
        return false;
    }

    public boolean isValid() {
        if (status == 101 || status == 102 ||
                status == 103 || status == 104)
            return false;
        return true;
    }

}
