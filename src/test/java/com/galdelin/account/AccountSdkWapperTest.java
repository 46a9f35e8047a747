/*
 * Checks that AccountSdkWapper returns the openid and accesstoken extras of the host's launch
 * Intent. It also checks that startPay asks the billing package by broadcast and reports through
 * IPayCallback only after the billing answer arrives. The answer helper plays the billing side: it
 * broadcasts the pay callback for the package named in the example intent. It then drains the main
 * looper so the receiver runs before the assertions.
 */
package com.galdelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galdelin.account.pay.IPayCallback;

import engine.Engine;
import host.HostLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The account values come from the host, and a purchase needs the billing app's yes. */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkWapperTest {
    /**
     * Each callback appends one line, so the list's toString shows the order and outcome of every
     * purchase.
     */
    private final List<String> results = new ArrayList<String>();
    private final IPayCallback callback = new IPayCallback() {
        @Override
        public void onSuccess(String transaction) {
            results.add("success " + transaction);
        }

        @Override
        public void onFailed(String goodsId, int code, String note) {
            results.add("failed " + goodsId);
        }
    };

    private void answer(String paystate) throws Exception {
        JSONObject result = new JSONObject().put("packagename", "com.partner.billing").put("paystate", paystate);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.partner.billing.paycallback").putExtra("result", result.toString()));
        // Broadcast receivers run on the main looper, so it is drained before anything is
        // asserted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void accountValuesAndPurchaseNeedBillingAnswer() throws Exception {
        HostLauncher h = HostLauncher.start(HostLauncher.exampleIntent());
        assertEquals("open-1", Engine.call("com.galdelin.account.AccountSdkWapper.getOpenID"));
        assertEquals("token-1", Engine.call("com.galdelin.account.AccountSdkWapper.getAccessToken"));

        AccountSdkWapper.startPay(h.host, "goods-1", callback);
        ShadowLooper.idleMainLooper();
        // Index 0 is the first broadcast the application sent in this test, the openpay request.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.partner.billing.openpay", ask.getAction());
        JSONObject info = new JSONObject(ask.getStringExtra("result"));
        assertEquals("goods-1", info.getString("payinfo"));
        assertEquals("token-1", info.getString("accesstoken"));
        // No callback has fired yet, because the outcome waits for the billing answer.
        assertTrue(results.isEmpty());

        // A paystate of "0" ends as onFailed with the goods id, and the value is also copied onto
        // the host's Intent.
        answer("0");
        assertEquals("[failed goods-1]", results.toString());
        assertEquals("0", h.host.getIntent().getStringExtra("paystate"));

        AccountSdkWapper.startPay(h.host, "goods-2", callback);
        answer("1");
        // A paystate of "1" ends as onSuccess, whose transaction here equals the goods id
        // "goods-2". The list keeps both outcomes in order.
        assertEquals("[failed goods-1, success goods-2]", results.toString());
        assertEquals("1", h.host.getIntent().getStringExtra("paystate"));
    }

    @Test
    public void launchWithoutExtrasKeepsTheDefaults() throws Exception {
        HostLauncher.start(new Intent());
        // With no extras, the getter returns the literal "accesstoken".
        assertEquals("accesstoken", Engine.call("com.galdelin.account.AccountSdkWapper.getAccessToken"));
    }
}
