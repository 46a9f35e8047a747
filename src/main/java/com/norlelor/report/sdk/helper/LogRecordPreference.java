/*
 * Wraps one SharedPreferences file with typed getters and setters whose keys are either strings or
 * string resource ids. getInstance opens the file named "LOGRECORD-PRIVATE" in multi-process mode.
 * Every setter, remove and clear writes through the single editor made in the constructor and
 * commits at once. Resource ids are resolved through a static context shared by all instances,
 * which is the one passed last to getInstance or a constructor.
 */
package com.norlelor.report.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 针对LogRecord SDK的配置项服务
 */
public class LogRecordPreference {
  private static Context appContext = null;

  private static LogRecordPreference sInstance = null;

  public static LogRecordPreference getInstance(Context context) {
    // Each call overwrites the shared context and builds a fresh instance, so callers get a new
    // object rather than a cached one.
    appContext = context;
    sInstance = new LogRecordPreference(appContext, "LOGRECORD-PRIVATE");

    return sInstance;
  }

  private SharedPreferences preferences = null;
  private SharedPreferences.Editor editor = null;

  public LogRecordPreference(Context context, SharedPreferences pref) {
    appContext = context;
    preferences = pref;
    // One editor per instance; because every write commits immediately, no pending edits carry
    // over between calls.
    editor = preferences.edit();
  }

  public LogRecordPreference(Context context, String pref) {
    // MODE_MULTI_PROCESS makes the platform check the file for changes made by other processes
    // even when it is already loaded.
    this(context, context.getSharedPreferences(pref, Context.MODE_MULTI_PROCESS));
  }

  /**
   * Clear preferences value
   */
  public void clear() {
    editor.clear();
    // commit writes synchronously, and its success result is dropped.
    editor.commit();
  }

  /**
   * Get preferences value
   */
  public float getValue(int resId, float defValue) {
    // The resource id is turned into its string through the shared static context, then read like
    // a string key.
    return getValue(appContext.getString(resId), defValue);
  }

  /**
   * Get preferences value
   */
  public float getValue(String key, float defValue) {
    return preferences.getFloat(key, defValue);
  }

  /**
   * Get preferences value
   */
  public int getValue(int resId, int defValue) {
    return getValue(appContext.getString(resId), defValue);
  }

  /**
   * Get preferences value
   */
  public int getValue(String key, int defValue) {
    // SharedPreferences throws ClassCastException when the key holds another type, for example a
    // long read here as an int.
    return preferences.getInt(key, defValue);
  }

  /**
   * Get preferences value
   */
  public long getValue(int resId, long defValue) {
    return getValue(appContext.getString(resId), defValue);
  }

  /**
   * Get preferences value
   */
  public long getValue(String key, long defValue) {
    return preferences.getLong(key, defValue);
  }

  /**
   * Get preferences value
   */
  public String getValue(int resId, String defValue) {
    return getValue(appContext.getString(resId), defValue);
  }

  /**
   * Get preferences value
   */
  public String getValue(String key, String defValue) {
    return preferences.getString(key, defValue);
  }

  /**
   * Get preferences value
   */
  public boolean getValue(int resId, boolean defValue) {
    return getValue(appContext.getString(resId), defValue);
  }

  /**
   * Get preferences value
   */
  public boolean getValue(String key, boolean defValue) {
    return preferences.getBoolean(key, defValue);
  }

  /**
   * Remove value
   */
  public void remove(String key) {
    editor.remove(key);
    editor.commit();
  }

  /**
   * Set preferences value
   */
  public void setValue(int resId, float value) {
    setValue(appContext.getString(resId), value);
  }

  /**
   * Set preferences value
   */
  public void setValue(int resId, int value) {
    setValue(appContext.getString(resId), value);
  }

  /**
   * Set preferences value
   */
  public void setValue(int resId, long value) {
    setValue(appContext.getString(resId), value);
  }

  /**
   * Set preferences value
   */
  public void setValue(int resId, String value) {
    setValue(appContext.getString(resId), value);
  }

  /**
   * Set preferences value
   */
  public void setValue(int resId, boolean value) {
    setValue(appContext.getString(resId), value);
  }

  /**
   * Set preferences value
   */
  public void setValue(String key, float value) {
    editor.putFloat(key, value);
    editor.commit();
  }

  /**
   * Set preferences value
   */
  public void setValue(String key, int value) {
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * Set preferences value
   */
  public void setValue(String key, long value) {
    editor.putLong(key, value);
    editor.commit();
  }

  /**
   * Set preferences value
   */
  public void setValue(String key, String value) {
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * Set preferences value
   */
  public void setValue(String key, boolean value) {
    editor.putBoolean(key, value);
    editor.commit();
  }
}
