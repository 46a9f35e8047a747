/*
 * Reads a JSON configuration string into static settings for the log-record SDK, then pushes some
 * of them into LogRecordSetting. parseJson is the entry point. It replaces the cached JSONObject
 * and reads each key as a string through getConfigString. Flags turn on only for the exact value
 * "1", and sizes and counts fall back to 0. It ends by calling applyLogRecordConfig. The tracker,
 * interval and sampling fields keep their earlier values when a key is missing or zero.
 */
package com.norlelor.report.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.norlelor.report.sdk.config.LogRecordSetting;

import org.cocos2dx.javascript.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {

  /**
   * Set by each parseJson call; null after malformed input, which makes every lookup return an
   * empty string.
   */
  private static JSONObject configJson;
  /**
   * Starts true, but any parseJson call where "enableLogRecord" is not exactly "1" sets it to
   * false.
   */
  private static boolean logRecordEnable = true;
  private static boolean uploadOnlyBuffer = false;
  private static boolean readLogNoLooper = false;
  private static long logcatSize = 0;
  private static long traceSize = 0;
  public static int sIntervalTime = 60;
  public static int sTrackerMaxSize = 10;
  public static String sMacSampling = "0,1,2,3,4,5,6,7,8,9";

  private static String getConfigString(String key) {
    try {
      // JSONObject.getString throws JSONException for a missing key, so a missing key and an
      // unparsed config both yield "" here.
      return configJson != null ? configJson.getString(key) : "";
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

  private static void applyLogRecordConfig(Context context) {
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> logcatiSize :" + String.valueOf(logcatSize));

    // A zero or negative size skips the setter, so the limit already stored in LogRecordSetting
    // stays; a missing or non-numeric "logcatSize" arrives here as 0 from parseLong.
    boolean logcatSizeEmpty = logcatSize <= 0;
    
    if (!logcatSizeEmpty) {
      LogRecordSetting.getInstance().setUploadLogcatRecordMaxSize(
          context, logcatSize);
    }

    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> sTraceSize :" + traceSize);

    boolean traceSizeEmpty = traceSize <= 0;
    if (!traceSizeEmpty) {
      LogRecordSetting.getInstance().setUploadTraceRecordMaxSize(
          context, traceSize);
    }
    
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> isReadLogNoLooper :" + readLogNoLooper);
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> isUploadBufferOnly :" + uploadOnlyBuffer);
    
    // Unlike the sizes, the two flags are pushed on every call, so a missing key also resets them
    // to false in LogRecordSetting.
    LogRecordSetting.getInstance().setReadLogNoLooper(context, readLogNoLooper);
    LogRecordSetting.getInstance().setUploadOnlyBuffer(context, uploadOnlyBuffer);
  }

  
  private static long parseLong(String str) {
    long value = 0;
    try {
      // Empty or non-numeric text such as "" or "12kb" makes Long.parseLong throw, and the method
      // returns 0, which parseJson and applyLogRecordConfig treat as not set.
      value = Long.parseLong(str);
    } catch (NumberFormatException t) {
      Log.d("LogRecord/JsonParseUtils", "getLong exception = " + t.toString());
    }
    return value;
  }
  
  private static int parseInt(String str) {
    int value = 0;
    try {
      value = Integer.parseInt(str);
    } catch (NumberFormatException t) {
      Log.d("LogRecord/JsonParseUtils", "getLong exception = " + t.toString());
    }
    return value;
  }
  
  public static boolean isLogRecordEnable() {
    return logRecordEnable;
  }

  public static boolean isReadLogNoLooper () {
	  return readLogNoLooper;
  }
  
  public static boolean isUploadOnlyBuffer () {
	  return uploadOnlyBuffer;
  }
  
  public static void parseJson(String json, Context context) {
    try {
      configJson = new JSONObject(json);
    } catch (JSONException e) {
      e.printStackTrace();
      configJson = null;
    }

    String enableLogRecord = getConfigString("enableLogRecord");
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> enableLogRecord :" + enableLogRecord);
    // Only the exact string "1" enables; "true", "" or a missing key all disable.
    logRecordEnable = "1".equals(enableLogRecord);

    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> logRecordOpen :" + logRecordEnable);

    String logRecordBufferOnly = getConfigString("uploadOnlybuffer");
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> logRecordBufferOnly :" + logRecordBufferOnly);
    uploadOnlyBuffer = "1".equals(logRecordBufferOnly);
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> logRecord only buffer :" + uploadOnlyBuffer);
    
    String logRecordReadLogNoLooper = getConfigString("readLogNoLooper");
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> readLogNoLooper :" + logRecordReadLogNoLooper);
    readLogNoLooper = "1".equals(logRecordReadLogNoLooper);
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> logRecord read log no looper :" + readLogNoLooper);

    
    String uploadLogcatSize = getConfigString("logcatSize");
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> logcatiSize :" + uploadLogcatSize);
    logcatSize = parseLong(uploadLogcatSize);
    String uploadTraceSize = getConfigString("traceSize");
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> traceSize :" + uploadTraceSize);
    traceSize = parseLong(uploadTraceSize);
    
    String trackerMaxSize = getConfigString("autoLogMaxSize");
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> trackerMaxSize :" + trackerMaxSize);
    // Any nonzero result replaces the value, so "0", "" or "abc" keep the previous one: "25" sets
    // the field to 25, while "" leaves it at 10 on a first parse.
    if (parseInt(trackerMaxSize) != 0) { 
      sTrackerMaxSize = parseInt(trackerMaxSize);
    }
    String intervalTime = getConfigString("autoLogIntervalTime");
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> intervalTime :" + intervalTime);
    if (parseInt(intervalTime) != 0) {
      sIntervalTime = parseInt(intervalTime);
    }
    
    String macSampling =  getConfigString("autoLogMacSampling");
    Log.d("LogRecord/JsonParseUtils", "setLogRecordConfig() -> macSampling :" + macSampling);
    // An empty lookup keeps the current sampling list instead of clearing it.
    if (!StringUtils.isEmpty(macSampling)) {
      sMacSampling = macSampling;
    }
    
    // Runs last because it reads the static fields assigned above.
    applyLogRecordConfig(context);
  }

}
