/*
 * Loads a tracker class by name from the app's own APK and drives it only through reflection. The
 * constructor creates the tracker once through its static createFromContext(Context). Each later
 * call looks up a method by name on the tracker's class and invokes it. If loading failed, tracker
 * is null and every call does nothing.
 */
package com.norvabex.player.nativemediaplayer.sensor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;

public class SensorImpl {

  private Object tracker = null;

  public SensorImpl(Context context, String sensorJarPath) {
    try {

      String packageName = context.getPackageName();
      ApplicationInfo applicationInfo = context
        .getPackageManager()
        .getApplicationInfo(packageName, 0);
      // sourceDir is the installed APK path, so the class is looked up in the app's own package;
      // sensorJarPath is used as a class name, not a file path.
      final String libPath = applicationInfo.sourceDir;

      // Load jar file
      PathClassLoader apkClassLoader = new PathClassLoader(libPath, context.getClassLoader());
      Class<?> tClass = apkClassLoader.loadClass(sensorJarPath);

      // Init sensor
      Method method = tClass.getDeclaredMethod("createFromContext", Context.class);
      method.setAccessible(true);
      // invoke ignores the receiver for a static method; any failure in this chain leaves tracker
      // null.
      tracker = method.invoke(tClass, context);

    } catch (Exception e) {
      tracker = null;
      Log.d("CLog", "Load cardboard.jar failed, can not use sensor...");
    }
  }

  public void getLastHeadView(float[] headView, int offset) {
    if (tracker != null) {
      try {
        // getDeclaredMethod finds only methods declared on the tracker's exact class, not
        // inherited ones; failures are printed and swallowed.
        Method method = tracker.getClass().getDeclaredMethod("getLastHeadView", float[].class, int.class);
        method.invoke(tracker, headView, offset);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void resetTracker() {
    if (tracker != null) {
      try {
        Method method = tracker.getClass().getDeclaredMethod("resetTracker");
        method.invoke(tracker);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns true only when the reflective call completed without throwing.
   */
  public boolean startTracking() {
    if (tracker != null) {
      try {
        Method method = tracker.getClass().getDeclaredMethod("startTracking");
        method.invoke(tracker);
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public boolean stopTracking() {
    if (tracker != null) {
      try {
        Method method = tracker.getClass().getDeclaredMethod("stopTracking");
        method.invoke(tracker);
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }
}
