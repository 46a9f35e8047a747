/*
 * Holds one screen-bright wake lock that setWakeMode creates for a context and stayAwake turns on
 * or off. setWakeMode must run first; until then stayAwake returns at once.
 */
package com.norlelor.uniplayer;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeModeSetter {
    private static String TAG = "WakeModeSetter";
    private PowerManager.WakeLock mWakeLock = null;
 
    public WakeModeSetter() {
        Log.d(TAG,"WakeModeSetter constructor!");
    }

    public void setWakeMode(Context context) {
        // When an existing lock is replaced, a held lock is released and the new one is acquired,
        // so the awake state carries over.
        boolean isHeld = false;
        if(mWakeLock != null) {
        Log.d(TAG,"setWakeMode mWakeLock != null");
        if(mWakeLock.isHeld()) {
        isHeld = true;
        mWakeLock.release();
        }
        mWakeLock = null;
        }
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen on briefly after release instead of letting it turn
        // off at once.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                WakeModeSetter.class.getName());
        // The lock is not reference counted, so after two stayAwake(true) calls a single
        // stayAwake(false) still releases it.
        mWakeLock.setReferenceCounted(false);
        if(isHeld) {
            mWakeLock.acquire();
        }
    }

    public void stayAwake(boolean awake) {
        if(mWakeLock == null){
        	return;
        }
	    Log.d(TAG,"stayAwake awake:" + awake + ",mWakeLock.isHeld():" + mWakeLock.isHeld());
        // The isHeld checks mean repeated calls with the same flag do nothing.
        if (awake && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        } else if (!awake && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
