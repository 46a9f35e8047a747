/*
 * Static entry point that forwards account, lifecycle and payment calls to one IAccountSdk
 * instance chosen by reflection in init. Every other method checks that instance for null and then
 * does nothing or returns "". Calls made before init, or after a failed lookup, therefore have no
 * effect. Lifecycle and payment calls pass Cocos2dxHelper.getActivity() rather than any
 * caller-supplied activity.
 */
package com.galdelin.account;

import android.app.Activity;
import android.util.Log;

import com.galdelin.account.pay.IPayCallback;

import org.cocos2dx.javascript.utils.ReflectUtil;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AccountSdkWapper {

    private static final String TAG = AccountSdkWapper.class.getSimpleName();

	/**
	 * Null until init succeeds; this is the only state here, and every other method branches on
	 * it.
	 */
	private static IAccountSdk mAccountSdk = null;
    public static final String SdkClassName = "com.galdelin.account.AccountSdk_";

	
    /**
     * Loads AccountSdk_xueersi by its full name and builds it through
     * ReflectUtil.invokeConstructor with null arguments. A missing class only prints the stack
     * trace and leaves mAccountSdk null, so the SDK's own init is skipped.
     */
    public static void init() {

        Class<?> cls = null;
        try {
            cls = Class.forName("com.galdelin.account.AccountSdk_xueersi");
            mAccountSdk = (IAccountSdk) ReflectUtil.invokeConstructor(cls, null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "AccountSdkWapper init:  mAccountSdk  " + mAccountSdk);
        // init receives the Application taken from the current activity, so Cocos2dxHelper must
        // already hold an activity when this runs.
        if (mAccountSdk != null)
            mAccountSdk.init(Cocos2dxHelper.getActivity().getApplication());
    }

    /**
     * Returns "" when no SDK is loaded, which is the same value the IAccountSdk default returns.
     */
    public static String getAccessToken() {
        Log.d(TAG, "AccountSdkWapper getAccessToken: ");
        if (mAccountSdk != null)
            return mAccountSdk.getAccessToken();
        else
            return "";
    }
    
    public static String getOpenID() {
    	Log.d(TAG, "AccountSdkWapper getOpenID: ");
    	if (mAccountSdk != null)
    		return mAccountSdk.getOpenID();
    	else
    		return "";
    }

    /**
     * For AccountSdk_xueersi this must run before getAccessToken, getOpenID or startPay, because
     * that class only sets its activity and reads the intent extras here.
     */
    public static void onCreate() {
        Log.d(TAG, "AccountSdkWapper onCreate: ");
        if (mAccountSdk != null)
            mAccountSdk.onCreate(Cocos2dxHelper.getActivity());
    }

    public static void onDestroy() {
        Log.d(TAG, "AccountSdkWapper onDestroy: ");
        if (mAccountSdk != null)
            mAccountSdk.onDestroy(Cocos2dxHelper.getActivity());
    }

    public static void onPause() {
        Log.d(TAG, "AccountSdkWapper onPause: ");
        if (mAccountSdk != null)
            mAccountSdk.onPause(Cocos2dxHelper.getActivity());
    }

    public static void onRestart() {
        Log.d(TAG, "AccountSdkWapper onRestart: ");
        if (mAccountSdk != null)
            mAccountSdk.onRestart(Cocos2dxHelper.getActivity());
    }

    public static void onResume() {
        Log.d(TAG, "AccountSdkWapper onResume: ");
        if (mAccountSdk != null)
            mAccountSdk.onResume(Cocos2dxHelper.getActivity());
    }

    public static void onStart() {
        Log.d(TAG, "AccountSdkWapper onStart: ");
        if (mAccountSdk != null)
            mAccountSdk.onStart(Cocos2dxHelper.getActivity());
    }

    public static void onStop() {
        Log.d(TAG, "AccountSdkWapper onStop: ");
        if (mAccountSdk != null)
            mAccountSdk.onStop(Cocos2dxHelper.getActivity());
    }

	/**
	 * The activity argument is only logged; the SDK gets Cocos2dxHelper.getActivity() instead, and
	 * with no SDK loaded the callback is never called.
	 */
	public static void startPay(Activity activity, String payInfo, IPayCallback callback) {
		Log.d(TAG, "AccountSdkWapper startPay: "+activity+"  "+payInfo+"  "+callback);
		if (mAccountSdk != null)
			mAccountSdk.startPay(Cocos2dxHelper.getActivity(),payInfo,callback);
	}

}
