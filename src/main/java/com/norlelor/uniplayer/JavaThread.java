/*
 * Starts a dedicated Looper thread named "JavaMediaThread" and runs native initialization on it.
 * CreateJavaThread posts a single Runnable that calls nativeInitJavaThread on that thread. The
 * thread is never quit, so it keeps running afterwards.
 */
package com.norlelor.uniplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class JavaThread {
    private static String TAG = "JavaThread";

    public JavaThread() {
        Log.d(TAG, "JavaThread constructor!");
       
    }

    public void CreateJavaThread() {
        Log.d(TAG, "CreateJavaThread!");
        final HandlerThread thread = new HandlerThread("JavaMediaThread");
        // 启动线程
        thread.start();
        // 创建Handler，在线程中执行Runnable
        Handler mHandler = new Handler(thread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "JavaThread run!");
                nativeInitJavaThread();
            }
        });
    }

    public native void nativeInitJavaThread();

}
