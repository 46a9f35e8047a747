/*
 * Account and payment back end that takes its identity data from the launching activity's intent
 * extras and runs payments through broadcasts to another package. onCreate copies the extras into
 * fields, and the getters re-read the current intent first, falling back to those fields. startPay
 * succeeds at once when the launch state already says paid. Otherwise it registers a fresh
 * AccountSdkReceiver for the ".paycallback" result, sends an ".openpay" broadcast carrying a JSON
 * request, and then injects a back key press.
 */
package com.galdelin.account;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.galdelin.account.pay.IPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSdk_xueersi extends IAccountSdk {

    private static final String TAG = AccountSdk_xueersi.class.getSimpleName();

    /**
     * Pay-state codes are compared as strings; AccountSdkReceiver tests the same "1" literal as
     * MSG_PAY_SUCCESS.
     */
    public static final String MSG_PAY_SUCCESS = "1";
    public static final String MSG_PAY_FAIL = "0";
    public static final String MSG_PAY_ALREADY = "2";

    private String mAccessToken = "";
    private String mOpenId = "";
    /**
     * Starts as "0", so startPay takes the broadcast path unless the launch intent says "1".
     */
    private String mPayState = MSG_PAY_FAIL;

    private String mPayInfo = "";
    private String mPackageName = "";

    private AccountSdkReceiver mSdkReceiver = null;

    private Activity mActivity = null;

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        mActivity = activity;
        // getExtras returns null when the intent carries no extras, so an empty Bundle is used to
        // make every lookup below return its default.
        Bundle b = mActivity.getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }
        mOpenId = b.getString("openid", "");
        mPayInfo = b.getString("payinfo", "");
        mPayState = b.getString("paystate", MSG_PAY_FAIL);
        mAccessToken = b.getString("accesstoken","");
        // This lookup has no default, so a missing "packagename" leaves mPackageName null and the
        // action strings in startPay become "null.paycallback" and "null.openpay".
        mPackageName = b.getString("packagename");
        // An empty or missing token becomes the literal "accesstoken", which the getters and the
        // pay request then fall back to.
        if(mAccessToken.equals("")){
            mAccessToken="accesstoken";
        }
        Log.d(TAG, "dev add mPayState = "+mPayState + " mAccessToken="+mAccessToken + " mPackageName="+mPackageName);
    }

    @Override
    public String getAccessToken() {
		// Reads the activity's current intent so that values changed after onCreate take priority;
		// this requires onCreate to have set mActivity.
		Bundle b = mActivity.getIntent().getExtras();
        if (b != null) {
            return b.getString("accesstoken", mAccessToken);
        }else {
            return mAccessToken;
        }
    }

    @Override
    public String getOpenID() {
		Bundle b = mActivity.getIntent().getExtras();
        if (b != null) {
            return b.getString("openid", mOpenId);
        }else {
            return mOpenId;
        }
    }
    
	public String getPayState() {
		Bundle b = mActivity.getIntent().getExtras();
        if (b != null) {
            // When extras exist there is no default, so a missing "paystate" key gives null rather
            // than mPayState.
            return b.getString("paystate");
        }else {
            return mPayState;
        }
	}

    @Override
    public void startPay(Activity activity, String payInfo, IPayCallback callback) {
        Log.d(TAG, "startPay payInfo = " + payInfo);

        // The branch uses mPayState from onCreate, not getPayState, so a "1" that
        // AccountSdkReceiver later writes into the intent does not change this decision.
        if (mPayState.equals(MSG_PAY_SUCCESS)) {
            if (callback != null) {
                callback.onSuccess(payInfo);
            }
        } else {
                String receivename = mPackageName + ".paycallback";

                // A new receiver is made for each call and fully configured before registration;
                // any previous mSdkReceiver reference is simply replaced.
                mSdkReceiver = new AccountSdkReceiver();
                mSdkReceiver.setSdkReceiverCallback(callback);
                mSdkReceiver.setActivity(activity);
                mSdkReceiver.setPackageName(mPackageName);
                mSdkReceiver.setPayInfo(payInfo);

                IntentFilter filter = new IntentFilter(receivename);
                activity.registerReceiver(mSdkReceiver, filter);

                String openpaypermission = mPackageName + ".openpay";
                Intent intent = new Intent(openpaypermission);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("errcode", "1001");
                    obj.put("errmsg", "鉴权失败");
                    obj.put("accesstoken", mAccessToken);
                    obj.put("packagename", mPackageName);
                    // An empty or null payInfo falls back to the one from the launch extras, so
                    // startPay(a, "", cb) sends mPayInfo; the receiver still reports the "" passed
                    // here.
                    obj.put("payinfo", (payInfo == null || payInfo.length() == 0) ? mPayInfo : payInfo);
                    intent.putExtra("result", obj.toString());
                    Log.d(TAG, "dev add startPay 2 openPayPermission=" + openpaypermission);
                    // If building the JSON fails, the broadcast is skipped, but the receiver stays
                    // registered and backPay still runs.
                    activity.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
               }
                // backPay works on a new thread because Instrumentation.sendKeySync may not be
                // called from the main thread.
                backPay();
            }
    }

    /**
     * A single Instrumentation shared by the worker threads that backPay starts.
     */
    private Instrumentation mInstrumentation = new Instrumentation();

    private void backPay(){

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
                        // The down and up events carry the same source value, and down is sent
                        // first, so the pair forms one complete back press.
                        keyEvent.setSource(20192019);
                        mInstrumentation.sendKeySync(keyEvent);

                        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK);
                        keyEventUp.setSource(20192019);
                        mInstrumentation.sendKeySync(keyEventUp);
                    } catch (Exception e) {
                        Log.e("sendKeyDownUpSync", e.toString());
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
