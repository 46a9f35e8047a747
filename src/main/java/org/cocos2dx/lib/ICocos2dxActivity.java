/*
 * Base adapter that stands in for an Android activity. A host calls attach with the real Activity,
 * a FrameLayout and a child object. After that, lifecycle and input callbacks are only logged.
 * System services, UI-thread posting and the volume stream are forwarded to the attached Activity,
 * and the onCall methods reach no-argument methods on the child object by reflection, looked up by
 * name. Until attach runs, activity and childInterface are null, so the forwarding methods return
 * null or do nothing instead of failing. Subclasses override the logging hooks to add behaviour.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public abstract class ICocos2dxActivity {
    private static final String TAG = Cocos2dxActivity.class.getSimpleName();
    /**
     * Null until attach; every method that forwards to it checks for null first.
     */
    private Activity activity = null;
    /**
     * Target of the reflective onCall methods; it is held as Object because methods are found by
     * name, not through a declared type.
     */
    private Object childInterface = null;
    protected FrameLayout mRelativeLayout;

    /**
     * Must run before any forwarding method has an effect; calling it again replaces all three
     * references.
     */
    protected void attach(Activity activity, FrameLayout frameLayout, Object childInterface) {
        Log.d(TAG, "ICocos2dxActivity attach: " + activity + ", Layout: " + frameLayout + ", childInterface;" + childInterface);
        this.childInterface = childInterface;
        this.activity = activity;
        this.mRelativeLayout = frameLayout;
    }

    /**
     * Always returns false, so the key event is reported as unhandled.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Log.d(TAG, "ICocos2dxActivity dispatchKeyEvent: " + keyEvent);
        return false;
    }

    public void finish() {
        Log.d(TAG, "ICocos2dxActivity finish: ");
    }

    public Activity getActivity() {
        return this.activity;
    }

    public Object getSystemService(String name) {
        Log.d(TAG, "ICocos2dxActivity getSystemService: " + name);
        // Returns null instead of throwing when nothing is attached, so callers must handle a null
        // service.
        return this.activity == null ? null : this.activity.getSystemService(name);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "ICocos2dxActivity onActivityResult: " + requestCode + "," + resultCode + "," + intent);
    }

    public void onBackPressed() {
        Log.d(TAG, "ICocos2dxActivity onBackPressed: ");
    }

    public void onCallEnterPage() {
        if (this.childInterface != null) {
            Log.d(TAG, "onCallEnterPage");
            // closeLoading is posted rather than run directly, so it runs later on the UI thread;
            // if no activity is attached, runOnUiThread drops it silently.
            runOnUiThread(new Runnable() {
                public void run() {
                    Cocos2dxReflectionHelper.invokeInstanceMethod(ICocos2dxActivity.this.childInterface, "closeLoading", new Class[0], new Object[0]);
                }
            });
        }
    }

    public void onCallExitApp() {
        if (this.childInterface != null) {
            // Unlike onCallEnterPage, exitApp runs on the calling thread and is not logged.
            Cocos2dxReflectionHelper.invokeInstanceMethod(this.childInterface, "exitApp", new Class[0], new Object[0]);
        }
    }

    public String onCallRequestUpgradeInfo() {
        String upgradeInfo = null;
        if (this.childInterface != null) {
            Log.d(TAG, "onCallRequestUpgradeInfo");
            // Yields null when no child is attached; otherwise it yields the value returned by the
            // child's upgradeInformation.
            upgradeInfo = Cocos2dxReflectionHelper.invokeInstanceMethod(this.childInterface, "upgradeInformation", new Class[0], new Object[0]);
        }
        return upgradeInfo;
    }

    public void onCallRestartHome() {
        if (this.childInterface != null) {
            Log.d(TAG, "onCallRestartHome");
            Cocos2dxReflectionHelper.invokeInstanceMethod(this.childInterface, "restartHome", new Class[0], new Object[0]);
        }
    }

    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "ICocos2dxActivity onCreate: " + bundle);
    }

    protected void onDestroy() {
        Log.d(TAG, "ICocos2dxActivity onDestroy: ");
    }

    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "ICocos2dxActivity onNewIntent: " + intent);
    }

    protected void onPause() {
        Log.d(TAG, "ICocos2dxActivity onPause: ");
    }

    protected void onRestart() {
        Log.d(TAG, "ICocos2dxActivity onRestart: ");
    }

    protected void onResume() {
        Log.d(TAG, "ICocos2dxActivity onResume: ");
    }

    protected void onStart() {
        Log.d(TAG, "ICocos2dxActivity onStart: ");
    }

    protected void onStop() {
        Log.d(TAG, "ICocos2dxActivity onStop: ");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "ICocos2dxActivity onWindowFocusChanged: " + hasFocus);
    }

    /**
     * Without an attached activity the runnable is discarded, not queued for later.
     */
    public void runOnUiThread(Runnable runnable) {
        if (this.activity != null) {
            this.activity.runOnUiThread(runnable);
        }
    }

    public void setVolumeControlStream(int streamType) {
        Log.d(TAG, "ICocos2dxActivity setVolumeControlStream: " + streamType);
        if (this.activity != null) {
            this.activity.setVolumeControlStream(streamType);
        }
    }
}
