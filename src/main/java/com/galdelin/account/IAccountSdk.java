/*
 * Base class with do-nothing defaults for the account SDK contract: the getters return "", and
 * init, the lifecycle hooks and startPay only log. AccountSdkWapper holds one instance of it.
 * Subclasses override only what they need, so any method left alone stays a no-op.
 */
package com.galdelin.account;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galdelin.account.pay.IPayCallback;

public class IAccountSdk {
    private static final String TAG = IAccountSdk.class.getSimpleName();

    public void init(Context context) {
        Log.d(TAG, "IAccountSdk onCreate: "+ context);
    }

    public String getAccessToken() {
        Log.d(TAG, "IAccountSdk getAccessToken: ");
        return "";
    }
    
    public String getOpenID() {
    	Log.d(TAG, "IAccountSdk getOpenID: ");
    	return "";
    }
    
    /**
     * AccountSdkWapper does not forward this method and the shown subclasses do not override it,
     * so here it returns "".
     */
    public String getAsseID() {
    	Log.d(TAG, "IAccountSdk getOpenID: ");
    	return "";
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "IAccountSdk onCreate: "+ activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "IAccountSdk onDestroy: ");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "IAccountSdk onPause: ");
    }

    public void onRestart(Activity activity) {
        Log.d(TAG, "IAccountSdk onRestart: ");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "IAccountSdk onResume: ");
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "IAccountSdk onStart: ");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "IAccountSdk onStop: ");
    }

	/**
	 * The default never calls the callback, so a caller waiting on it gets no result from the base
	 * class or AccountSdk_default.
	 */
	public void startPay(Activity activity, String payInfo, IPayCallback callback) {
		Log.d(TAG, "IAccountSdk onCreate: "+ activity+"  "+payInfo+"  "+callback);
	}
}
