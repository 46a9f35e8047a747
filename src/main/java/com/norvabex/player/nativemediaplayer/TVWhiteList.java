/*
 * Fetches a per-device whitelist from a remote service on a background thread, decides whether the
 * native player may be created, and reports capability flags to the caller. GetTVWhitelist stores
 * the platform and domain, loads the native library and reads the cache directory. It then starts
 * a thread that calls connServerForResult, parses the reply with ParseJsonString (falling back to
 * the cached file on platforms 3 and 8), trims it with FilterWhiteList and turns strResult into a
 * capability JSON in GenerateCallbckResult. Every step shares state through static fields, so
 * earlier steps must run first: strResult, server_status, response_time and adapted_status are
 * written early and read later. For platforms 3 and 8 a statistics ping is sent before the
 * callback runs.
 */
package com.norvabex.player.nativemediaplayer;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TVWhiteList {
    /**
     * Selects the branch in connServerForResult, GetTVWhitelist and GenerateCallbckResult; only 3,
     * 8 and 9 are handled, and any other value leads to error logs and an empty result.
     */
    private static int platform_;
    /**
     * Reported as isadapted in the ping: 1 when the player is allowed, 2 when vod_h264_jisu_2k is
     * -1, 3 when no whitelist entry fits the player version. It is static and is not reset between
     * calls.
     */
    private static int adapted_status = 0;
    /**
     * Built lazily by GetStrUrl and reused afterwards, so a later call with another domain keeps
     * the first URL.
     */
    private static String strUrl = "";
    private static String g_domain = "";
    private static String longyUrl = "";
    /**
     * Filtered whitelist entry as JSON text, written by ParseJsonString and cleared by
     * GenerateCallbckResult when the entry forbids the player.
     */
    private static String strResult = "";
    /**
     * 1 when the whitelist request returned a non-empty body, otherwise 0; ParseJsonString may
     * force it back to 0.
     */
    private static int server_status = 0;
    /**
     * Milliseconds spent in the whitelist request, retries included.
     */
    private static int response_time = 0;
    /**
     * Set to true only in GenerateCallbckResult and never set back to false in this class.
     */
    public static boolean canCreatePumaPlayer = false;
    /**
     * Reset to false at the start of every connServerForResult call and set to true when a test
     * server override is found.
     */
    public static boolean DEBUG_MODE = false;
    /**
     * Both paths stay empty unless the fileDir JSON names a directory; while empty, readFromFile
     * and writeToFile do nothing.
     */
    private static String whitelist_file_full_path = "";
    private static String whitelist_file_dir = "";
    private static final String TAG = "TVWhiteList";
    private static final String FILE_NAME = "whitelistfile.config";
    private static final String FILE_DIR_KEY = "local_whitelist_file_dir";
    /**
     * Invoked once on the worker thread with the capability JSON, or with an empty string when the
     * player is not allowed.
     */
    public interface Callback {
        void finished(String json);
    }

    /**
     * Returns at once and delivers the result through the callback. An empty sopath loads the
     * library by name instead of by path. fileDir must be a JSON object string; if parsing fails,
     * the error is printed and the cache paths keep their earlier values.
     */
    public static void GetTVWhitelist(int platform, String sopath, final String domain, String fileDir, final Callback finish_callback) {
        platform_ = platform;
        g_domain = domain;

        try {
            if(!sopath.isEmpty()) {
                // A failed load is caught and printed, and the whitelist lookup still runs.
                System.load(sopath);
            } else {
                System.loadLibrary("mcto_media_player_whitelist");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        /** Setup local file path to get/write file. */
        try {
            JSONObject jsonObject = new JSONObject(fileDir);
            /** We don't have to create file, whitelist_file_dir track the file path. */
            String tmp = jsonObject.optString(FILE_DIR_KEY);
            if(!tmp.isEmpty()) {
                // The name is appended without a separator, so the directory should end with one:
                // "/data/x/" gives "/data/x/whitelistfile.config".
                whitelist_file_full_path = tmp + FILE_NAME;
                whitelist_file_dir = tmp;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        new Thread(new Runnable() {
            public void run() {
                // Blocks this worker thread for the whole request, including retries.
                String result = connServerForResult(GetStrUrl());
                boolean need_write_to_file = (platform_ == 3 || platform_ == 8) ? true : false;
                // The cache is read only when the server reply could not be used; passing false
                // keeps the cached copy from being rewritten with itself.
                if(! ParseJsonString(result,need_write_to_file) && need_write_to_file) {
                    ParseJsonString(readFromFile(), false); //ParseJsonString has done set the result.
                }
                // Reads strResult as the parse steps left it.
                String final_str = GenerateCallbckResult();
                if(platform_ == 3 || platform_ == 8) {
                    // Uses the timing and status that connServerForResult stored in the static
                    // fields.
                    SendToLongyPingBack(response_time,server_status);
                }
                if (finish_callback != null) {
                    finish_callback.finished(final_str);
                }
            }
        }).start();
    }
    private static String GetStrUrl() {
        if(strUrl.isEmpty()) {
            if (g_domain == null || g_domain.isEmpty()) {
                strUrl = strUrl + "http://puma.api.";
                char[]  cs = new char[]{'m', 'e', 'd', 'i', 'a', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'};
                strUrl = strUrl + String.valueOf(cs);
                strUrl = strUrl + "/kestrel/fetch?";
            } else {
                strUrl = strUrl + "http://puma.api.";
                strUrl = strUrl + g_domain;
                strUrl = strUrl + "/kestrel/fetch?";
            }
        }
        return strUrl;
    }

    /**
     * Built once and cached; the trailing "?" lets SendToLongyPingBack append its query string
     * directly.
     */
    private static String GetLongyUrl() {
        if(longyUrl.isEmpty()) {
            longyUrl = longyUrl + "http://pingback.";
            char[]  cs = new char[]{'s', 't', 'a', 't', 's'};
            longyUrl = longyUrl + String.valueOf(cs);
            longyUrl = longyUrl+ ".example/v5/core/bmd?";
        }
        return longyUrl;
    }

    static String GetResult() {
        return strResult;
    }

    /**
     * Returns false for empty input, malformed JSON, or code A00003/A00004. Codes A00001, A00002
     * and unknown codes still return true without touching strResult, so the cache fallback is
     * skipped for them.
     */
    private static boolean ParseJsonString(String jsonString, boolean need_write_to_file){
        boolean parse_ret = false;
        if(!jsonString.isEmpty()) {
            try {
                parse_ret = true;
                JSONObject jsonObject      = new JSONObject(jsonString);
                String     code   = jsonObject.optString("code");
                if(code.equals("A00000")) {
                    // The server's "value" field is preferred; "default_value" is used only when
                    // "value" is empty.
                    String value = jsonObject.optString("value");
                    if(value.isEmpty()){
                        Log.i(TAG,"requested URL no model info found, use cpuinfo.");
                        value = jsonObject.optString("default_value");
                    }
                    /** Save what the server return. */
                    if(need_write_to_file) {
                        // The full reply is saved rather than the value, so readFromFile returns
                        // text that ParseJsonString can parse again with its code check.
                        writeToFile(jsonString); //jsonString is a system string from server, value is the piece we need.
                    }
                    // May set strResult to empty when no entry matches the running player version.
                    strResult = FilterWhiteList(value);
                } else if(code.equals("A00001")) {
                    Log.i(TAG,"requested URL key is empty!");
                } else if(code.equals("A00002")) {
                    Log.i(TAG,"requested URL no config found!");
                } else if(code.equals("A00003") || code.equals("A00004")) {
                    // These codes count as failure even though a body arrived, so server_status is
                    // forced to 0 and the ping reports failure.
                    parse_ret = false;
                    server_status = 0;
                    Log.i(TAG,"requested URL matrix has problem!");
                }
            } catch (Throwable t) {
                // Also catches errors thrown from FilterWhiteList's version parsing, so those
                // cases report failure too.
                parse_ret = false;
                Log.i(TAG,"requested URL parse whitelist result exception");
                t.printStackTrace();
            }
        }
        Log.i(TAG,"ParseJsonString result = " + parse_ret + ", need_write_to_file = " + need_write_to_file);
        return parse_ret;
    }

    /**
     * Accepts either a JSON array of entries or one JSON object, each with an optional integer
     * "version", and returns the chosen entry as text or an empty string.
     */
    private static String FilterWhiteList(String jsonsArrValue) {
        String strReturn = "";
        if(!jsonsArrValue.isEmpty()){
            String mctoPlayerVersion = CpuInfos.GetMctoPlayerVersion();
            // The version string needs at least two dots: "3.12.5" gives major 3 and minor 12, so
            // playerVersion is 3*1000+12 = 3012. A string without them throws here, before this
            // method's try block.
            int major_version = Integer.valueOf(mctoPlayerVersion.substring(0,mctoPlayerVersion.indexOf('.')));
            int minor_version = Integer.valueOf(mctoPlayerVersion.substring(mctoPlayerVersion.indexOf('.')+1,mctoPlayerVersion.lastIndexOf('.')));
            /** 1.xx.xx ,xx.xx.xx */
            int playerVersion = major_version*1000+minor_version;
            try {
                // nextValue decides from the text whether the value is an array or an object; any
                // other JSON type yields an empty result.
                Object object = new JSONTokener(jsonsArrValue).nextValue();
                if (object instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) object;
                    int full_white_index = -1;
                    // Scanning stops at the first entry newer than the player, so with ascending
                    // versions the newest acceptable entry wins. For player 3012 and versions
                    // [3000, 3010, 3020], entries 0 and 1 pass, 3020 breaks the loop, and entry 1
                    // is returned.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int whiteListVersion = jsonArray.getJSONObject(i).optInt("version");
                        // A missing or zero version counts as 3000, so such entries need player
                        // version 3.0 or later.
                        if (whiteListVersion == 0) {
                            whiteListVersion = 3000;
                        }
                        if (playerVersion < whiteListVersion) {
                            break;
                        } else {
                            Log.i(TAG, "use white list version whitev " + whiteListVersion);
                        }
                        full_white_index = i;
                    }
                    // Still -1 when the first entry is already newer than the player.
                    if (full_white_index == -1) {
                        strReturn = "";
                    } else {
                        strReturn = jsonArray.getJSONObject(full_white_index).toString();
                    }
                } else if (object instanceof JSONObject) {
                    int whiteListVersion = ((JSONObject) object).optInt("version");
                    if (whiteListVersion == 0) {
                        whiteListVersion = 3000;
                    }
                    // A single object is used only if the player is at least as new as its
                    // version.
                    if (playerVersion >= whiteListVersion) {
                        strReturn = object.toString();
                        Log.i(TAG, "use white version object whitev " + whiteListVersion);
                    }
                }
                // Not reached when parsing throws, so adapted_status keeps its earlier value then.
                if( strReturn.isEmpty() ) {
                    adapted_status = 3; //no white list entry fits this player version
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return strReturn;
    }

    /**
     * Expects strResult to be an object with a "result" object of integer fields; a missing
     * required key throws, is caught below, and yields an empty string. A non-empty return always
     * means the player may be created.
     */
    private static String GenerateCallbckResult(){
        String ret_val = "";
        JSONObject jsonResult = null;
        try {
            if (!strResult.isEmpty()) {
                if (platform_ == 3 || platform_ == 8) {
                    /** 1. strResult not empty and we got media supported info from white list server.*/
                    JSONObject re         = new JSONObject(strResult).getJSONObject("result");

                    int jisu_2k_status    = re.getInt("vod_h264_jisu_2k");

                    // -1 marks the whitelist as unusable; clearing strResult and returning empty
                    // keeps canCreatePumaPlayer unchanged.
                    if (jisu_2k_status == -1) {
                        strResult = ""; /** unusable white list, pumaplayer is not allowed */
                        adapted_status = 2;
                    } else {
                        /** Rename a leftover socket file if present. */
                        File socketFile = new File("sdcard/AdoJudgeService");
                        // The relative path is resolved against the process working directory.
                        if (socketFile.exists()) {
                            Log.i(TAG, "find socket file and rename it to (sdcard/AdoJudgeService_renamed), "
                                    + socketFile.renameTo(new File("sdcard/AdoJudgeService_renamed")));
                        }

                        int h264_4kPlus_state = re.getInt("vod_h264_4k_plus");
                        // optInt returns 0 when the key is absent, so a missing field counts as no
                        // DRM restriction.
                        int drm_bitstream_unsupport_state = re.optInt("unsupport_drm_bitstream");

                        boolean supportDRM = false;
                        boolean support4k = false;
                        boolean supportDolby = false;
                        boolean supperH265 = false;
                        boolean supperLive = false;

                        // DRM needs no restriction flag plus a matching pair: vod_h264_4k_plus 4
                        // or -1 with jisu 4, or vod_h264_4k_plus 2 or -1 with jisu 2. For example,
                        // flag 0, 4k_plus -1 and jisu 2 gives true, while 4k_plus 2 with jisu 4
                        // gives false.
                        if ((0 == drm_bitstream_unsupport_state)
                                && ((h264_4kPlus_state == 4 || h264_4kPlus_state == -1) && (jisu_2k_status == 4)
                                || (h264_4kPlus_state == 2 || h264_4kPlus_state == -1) && (jisu_2k_status == 2))) {
                            supportDRM = true;
                        } else {
                            supportDRM = false;
                        }
                        // Set before the remaining fields are read.
                        canCreatePumaPlayer = true;
                        adapted_status = 1;

                        /** prepare white/black list status, -1 means unsupported. */
                        supportDolby = -1 != re.getInt("vod_dolby");
                        supperH265   = -1 != re.getInt("vod_h265");
                        support4k = -1 != h264_4kPlus_state;

                        int livenet_jisu_state = re.getInt("livenet_H264_jisu_2k");
                        if (-1 == livenet_jisu_state) {
                            supperLive = false;
                        } else {
                            supperLive = true;
                        }
                        // Yields text such as
                        // {"SupportDolby":true,"SupportH265":false,"Support4K":true,"SupportLive":true,"SupportDRM":false}.
                        jsonResult = new JSONObject().put("SupportDolby", supportDolby)
                                .put("SupportH265", supperH265)
                                .put("Support4K", support4k)
                                .put("SupportLive", supperLive)
                                .put("SupportDRM", supportDRM);
                        ret_val = jsonResult.toString();
                    }

                } else if (platform_ == 9) { /** VR */
                    // Only jisu is checked here; the VR reply is built locally in
                    // connServerForResult, where jisu is -1 below SDK 18.
                    JSONObject re = new JSONObject(strResult).getJSONObject("result");
                    int jisu_2k_status = re.getInt("vod_h264_jisu_2k");
                    if (jisu_2k_status == -1) {
                        strResult = ""; /** unusable white list, pumaplayer is not allowed */
                        adapted_status = 2;
                    } else {
                        canCreatePumaPlayer = true;
                        adapted_status = 1;
                        jsonResult = new JSONObject().put("SupportVR", true);
                        ret_val = jsonResult.toString();
                    }
                } else {
                    Log.e(TAG, "platform error!! " + platform_);
                }
            } else {
                /** 2. strResult is empty. There is no white list for this device. */
                /** Keep default value: canCreatePumaPlayer = false. */
                Log.e(TAG, "No white list for this device, not allowed to create pumaplayer!");
            }
        } catch (Throwable t) {
            Log.i(TAG,"jsonResult parse exception, not allowed to create pumaplayer!");
            t.printStackTrace();
        }
        return ret_val;
    }
    /**
     * Sends one statistics GET whose reply is discarded. The device id joins model, CPU count,
     * hardware, SDK level and brand with dashes. If building the query throws, the bare base URL
     * is requested, because params is appended to strUrl only at the end.
     */
    final static void SendToLongyPingBack(int response_time,int server_status){
        String strUrl = GetLongyUrl();
        try{
            StringBuffer tv_device_puid = new StringBuffer();
            int hardware_version = CpuInfos.GetCpuCount();
            // The model falls back to Build.PRODUCT when empty, matching the key built in
            // connServerForResult.
            tv_device_puid.append(!Build.MODEL.isEmpty() ? Build.MODEL : Build.PRODUCT)
                    .append("-")
                    .append(hardware_version)
                    .append("-").append(getCpuInfo())
                    .append("-").append(Build.VERSION.SDK_INT)
                    .append("-")
                    .append(Build.BRAND);

            String params = "";
            params +="t=pfmc";
            params +="&success=" + String.valueOf(server_status);//1 is "success"; 0 is failure.
            params +="&tm1=" + String.valueOf(response_time);//response time.
            params +="&bgv=" +String.valueOf("3.0");
            params +="&tv_device=" +URLEncoder.encode(tv_device_puid.toString(),"utf-8");//device_puid;
            params +="&isadapted=" + String.valueOf(adapted_status);
            params +="&krv=" + CpuInfos.GetMctoPlayerVersion();
            strUrl+=params;
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }catch (Throwable t){
            t.printStackTrace();
        }
        // A retry count of 0 means exactly one attempt.
        getContent(strUrl,0);//single attempt, the response is ignored.
    }

    /**
     * For platforms 3 and 8, builds a model-and-CPU key and a CPU-only default key, applies an
     * optional test server override, requests the whitelist and records status and timing.
     * Platform 9 builds a fixed reply locally without any network call, and other platforms return
     * an empty string.
     */
    private static String connServerForResult(String Url) {
        String strRes = "";
        String strUrl = Url;
        String product = "";
        String model = "";
        String key = "";
        String defaultKey = "";
        DEBUG_MODE = false;
        BufferedReader reader = null;
        FileReader fis = null;
        model = Build.MODEL;
        if(model.isEmpty()){
            model = Build.PRODUCT;
        }
        // Used only in the log line below.
        product = "productname-["+Build.PRODUCT+"]";
        if(platform_ == 3 || platform_ == 8)
        {
            try{
                String hardware = "";
                hardware = getCpuInfo();
                key = "tv-{model-["+model+"]|cpuinfo-["+hardware+"]}";
                defaultKey = "tv-{cpuinfo-["+hardware+"]}";
            }catch(Throwable t){
                t.printStackTrace();
                // If getCpuInfo throws, both key and defaultKey stay empty and are still sent.
                defaultKey = "";
            }

            /** A local config may point to a test server. */
            File file = new File(Environment.getExternalStorageDirectory()+"/puma/puma_config");

            if(file.exists()) {
                try {
                    fis = new FileReader(file);
                    reader = new BufferedReader(fis);

                    String tempString = null;
                    while ((tempString = reader.readLine()) != null) {
                        // Lines without a colon are skipped. The name is the text before the first
                        // colon, matched case-insensitively. The first whitelist_test_server line
                        // ends the scan even when its value is rejected.
                        if (tempString.indexOf(":") < 0) {
                            continue;
                        }
                        String name = tempString.substring(0, tempString.indexOf(":"));
                        if (name.compareToIgnoreCase("whitelist_test_server") == 0) {
                            String testServer = tempString.substring(tempString.indexOf(":") + 1).trim();
                            // The value is trimmed and must contain "http". The query is appended
                            // to it directly, so a test URL should end with "?" or "&".
                            if (testServer != null && !testServer.isEmpty() && testServer.indexOf("http") != -1) {
                                DEBUG_MODE = true;
                                strUrl = testServer;
                            }
                            break;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    // Closing the BufferedReader also closes the FileReader under it.
                    if(reader != null){
                        try{
                            reader.close();
                        }catch (Throwable t){
                            t.printStackTrace();
                        }
                    }
                    if(fis != null){
                        try{
                            fis.close();
                        }catch (Throwable t){
                            t.printStackTrace();
                        }
                    }
                }
            }

            Log.d(TAG,"requested URL key = "+key+", default = "+defaultKey+", "+product);
            try{
                String encodeKey = "";
                String encodeDefauleKey = "";
                // Encoding keeps the brackets, braces and pipe in the keys from breaking the query
                // string.
                encodeKey = URLEncoder.encode(key,"utf-8");
                encodeDefauleKey = URLEncoder.encode(defaultKey,"utf-8");
                String params="";
                params += "key="+encodeKey;
                params += "&default_key="+encodeDefauleKey;
                strUrl += params;
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }catch (Throwable t){
                t.printStackTrace();
            }
            {//get server ip:
                String host = "puma.api.";
                char[]  cs = new char[]{'m', 'e', 'd', 'i', 'a', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'};
                host= host + String.valueOf(cs);
                // The address is only logged; the request below resolves the host on its own.
                String ip = getIP(host);
                Log.d(TAG,"WhiteList server IP: " + ip);
            }
            long begin_responseTime = System.currentTimeMillis();
            // A retry count of 2 allows up to three attempts, each bounded by a 5 s connect and a
            // 10 s read timeout.
            strRes = getContent(strUrl,2);
            // Any non-empty body counts as success, whatever it contains.
            server_status = strRes.isEmpty()?0:1; //0 timeout;1 success
            response_time = (int)(System.currentTimeMillis() - begin_responseTime);
            return strRes;
        }
        else if(platform_ == 9 ) //gphone vr/ar platform
        {

            String vrKey =  "gphonevr-{model-["+model+"]}";
            try{
                // The local reply has the server's shape: code A00000 and a value string holding
                // {"result":{...}}. It has no version field, so FilterWhiteList treats it as 3000
                // and the player must be at least 3.0.
                JSONObject gphone_vr = new JSONObject().put("vod_h264_jisu_2k",Build.VERSION.SDK_INT<18?-1:4)
                        .put("other",new JSONObject().put("codec_flag2",1).toString());
                JSONObject jsonObject = new JSONObject().put("code","A00000").put("value",new JSONObject().put("result",
                        gphone_vr
                        ).toString());

                strRes = jsonObject.toString();
            }catch (JSONException e){
                e.printStackTrace();
            }
            return strRes;
        }else{
            Log.e(TAG, "platform error!! "+platform_);
            return strRes;
        }
    }

    /**
     * Makes up to RetryNum+1 GET attempts and stops at the first HTTP 200. A non-200 status or an
     * exception moves on to the next attempt. Body lines are joined without newlines, and an empty
     * string means every attempt failed.
     */
    private static String getContent(String Url, int RetryNum) {
        String strRes = "";
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        boolean bDone = false;
        int con_res_code = 0;
        for(int i=0;i<=RetryNum && !bDone;i++){
            if(i>0){
                Log.w(TAG,"retry: "+i+"/"+RetryNum);
            }
            try {
            URL url = new URL(Url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);//连接超时时间设置为5s，
            conn.setReadTimeout(10000);//读取超时时间设置为10s
            con_res_code = conn.getResponseCode();
            if (con_res_code == 200) {
                bDone = true;
                // Uses the platform default charset to decode the body.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                strRes = sb.toString();
                Log.i(TAG,"strRes = " + strRes);
            }
            } catch (SocketTimeoutException e) {
                Log.w(TAG,"SocketTimeoutException happens!!");
            } catch (IOException e) {
                Log.w(TAG,"IOException happens!!");
            } catch (Throwable t){
                t.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if(!strRes.isEmpty()){//return something even in finally.
                            return strRes;
                        }
                    }
                }
            }
        }
        return strRes;
    }

    /**
     * Prefers the native platform string, then Build.HARDWARE, then a fixed marker. Commas become
     * underscores, so "a,b" yields "a_b" in the keys and the device id.
     */
    private static String getCpuInfo(){
        String hardware = CpuInfos.GetPlatform();
        if(hardware.isEmpty()){
            hardware = Build.HARDWARE;
        }
        if(hardware.isEmpty()){
            hardware = "[unknown-hw]";
        }
        return hardware.replace(',','_');
    }

    /**
     * Returns "Unknown Host" when the lookup fails; the DNS lookup blocks the calling thread.
     */
    private static String getIP(String domain){
        String ip = "Unknown Host";
        try {
            InetAddress inetAddress = InetAddress.getByName(domain);
            ip = inetAddress.getHostAddress().toString();
        } catch (UnknownHostException e){
            e.printStackTrace();
            Log.i(TAG,"Unknown Host");
        }catch (Throwable t) {
            t.printStackTrace();
        }
        return ip;
    }

    /**
     * Returns an empty string when no path is set, the file is missing, or reading fails.
     */
    private static String readFromFile() {
        String read = "";
        if(!whitelist_file_full_path.isEmpty()){
            FileInputStream inputStream = null;
            File readFile = new File(whitelist_file_full_path);
            if (readFile.exists() && readFile.isFile()) {
                try {
                    inputStream = new FileInputStream(readFile);
                    // The buffer size comes from available() and a single read() call fills it.
                    byte[] buf = new byte[inputStream.available()];
                    inputStream.read(buf);
                    read = new String(buf, "UTF-8");
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally{
                    if(inputStream != null){
                        try{
                            inputStream.close();
                        }catch (Throwable t){
                            t.printStackTrace();
                        }
                    }
                }
                Log.i(TAG,"requested URL get whitelist from local file: " +read);
            }
        }else{
            Log.i(TAG,"readFromFile Not file directory set!!");
        }

        return read;
    }

    /**
     * Writes only when the configured directory already exists; the directory is never created
     * here.
     */
    private static void writeToFile(String jsonValue) {
        OutputStreamWriter writer = null;

        if ( !whitelist_file_dir.isEmpty() ){
            File filePath = new File(whitelist_file_dir);
            if ( !filePath.exists() || !filePath.isDirectory() ) { //Not exists or not a directory.
                Log.i(TAG,"file pathe is not exists, or not a directory!" + whitelist_file_dir);
                return;
            }

            File readFile = new File(whitelist_file_full_path);
            try {
                if (!readFile.exists()) {//not exists, create file directly.
                    boolean createRes = readFile.createNewFile();//may throw java.io.IOException
                    Log.i(TAG,"writeToFile file is not exist. "+ whitelist_file_full_path + "," + createRes);
                }

                // A FileOutputStream opened without append truncates the file, so each successful
                // reply replaces the previous cache.
                writer = new OutputStreamWriter(
                        new FileOutputStream(readFile),"UTF-8");
                writer.write(jsonValue);
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(writer != null){
                    try{
                        writer.close();
                    }catch (Throwable t){
                        t.printStackTrace();
                    }
                }
            }
        } else {
            Log.i(TAG,"writeToFile No file directory set!!");
        }
    }

}
