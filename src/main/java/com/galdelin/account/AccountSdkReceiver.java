/*
 * Waits for the one-shot payment-result broadcast named after the target package plus
 * ".paycallback", parses its JSON "result" extra, and reports the outcome to an IPayCallback.
 * AccountSdk_xueersi builds a fresh instance for each payment, calls all four setters and only
 * then registers it. The setters must therefore run before any broadcast arrives, because
 * mActivity and mIPayCallback are used without null checks.
 */
package com.galdelin.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdelin.account.pay.IPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSdkReceiver extends BroadcastReceiver {
	private static AccountSdkReceiver mInstance = null;

	private IPayCallback mIPayCallback = null;
    private String mPayState="0";
    private Activity mActivity = null;
    private String mPackageName ="";
    private String mPayInfo = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is matched against mPackageName, which stays "" until setPackageName runs.
		if (intent.getAction().equals(mPackageName + ".paycallback")) {// 支付回调通知
			String result = intent.getStringExtra("result");
			Log.i("devtest", "dev add AccountSdkReceiver intent.getAction()=" + intent.getAction() + " result=" + result);
			String packagename="";
			try {
				JSONObject obj  = new JSONObject(result);
				packagename = (String) obj.get("packagename");
				// A result for another package is ignored, but the receiver still unregisters
				// below.
				if(packagename != null && packagename.equals(mPackageName)){
					mPayState = (String) obj.get("paystate");
					// Writing the state into the activity's intent lets later reads of its
					// "paystate" extra, such as AccountSdk_xueersi.getPayState, see the result.
					mActivity.getIntent().putExtra("paystate",mPayState);
					// Only the exact string "1" counts as success; any other string ends in
					// onFailed with code 0.
					if(mPayState != null && mPayState.equals("1")){
						mIPayCallback.onSuccess(mPayInfo);
					}else {
						mIPayCallback.onFailed(mPayInfo,0,"支付失败");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after any matching action, whether or not the JSON parsed, so each instance
			// handles at most one result.
			context.unregisterReceiver(this);
		}
	}


	public void setSdkReceiverCallback(IPayCallback iPayCallback) {
		mIPayCallback = iPayCallback;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setPackageName(String pkg) {
		mPackageName = pkg;
	}

	public void setPayInfo(String payInfo) {
		mPayInfo = payInfo;
	}
}
