/*
 * Builds the fields every analytics event shares, and leaves the event-specific payload and
 * category to subclasses through buildExtra and getCategory. The Context sits in a static weak
 * reference, so every instance reads whatever context the latest constructor stored.
 * buildCommonInfo fills in device ids, the session, app, channel and client time from that
 * context.
 */
package com.cocos.analytics.event;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import com.cocos.analytics.report.AppInfo;
import com.cocos.analytics.report.DeviceInfo2;
import com.cocos.analytics.report.Logger;
import com.cocos.analytics.report.Preferences;
import com.cocos.analytics.report.ReportClient;

public abstract class EventBase {
    /**
     * Static and weak: each new event overwrites it for all instances, and get() returns null once
     * the context has been collected.
     */
    static WeakReference<Context> contextRef;

    public abstract JSONObject buildExtra();

    public abstract String getCategory();

    EventBase(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public final JSONObject buildCommonInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CCID", DeviceInfo2.getCcid(contextRef.get()));
            jsonObject.put("uniqueID", DeviceInfo2.getUniqueId(contextRef.get()));
            jsonObject.put("IMEI", DeviceInfo2.getImei(contextRef.get()));
            Context context = contextRef.get();
            String sessionId = new Preferences(context).getString("session_id", "");
            // reuse the stored session id, otherwise start a new session
            jsonObject.put("sessionID", !sessionId.equals("") ? sessionId : ReportClient.createSession(context));
            jsonObject.put("appID", AppInfo.getAppId());
            jsonObject.put("userID", DeviceInfo2.getUserId(contextRef.get()));
            jsonObject.put("channelID", AppInfo.getChannel());
            // Client time in whole seconds, with integer division truncating, e.g. 12345678 ms
            // becomes 12345.
            jsonObject.put("tsClient", System.currentTimeMillis() / 1000);
            jsonObject.put("versionCode", 2);
            jsonObject.put("category", getCategory());
            jsonObject.put("platform", "android");
            jsonObject.put("engine", "android");
        } catch (JSONException e) {
            // A failed put is only logged, so the caller still gets an object holding the fields
            // added before the failure.
            Logger.logException(e);
        }
        return jsonObject;
    }
}
