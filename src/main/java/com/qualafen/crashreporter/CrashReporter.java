/*
 * Builds a JsWarningStatistics bean on the caller's thread and hands it to MessageDelivery on a
 * single background thread. Reports therefore go out in call order without blocking the caller.
 */
package com.qualafen.crashreporter;

import android.util.Log;

import com.qualafen.crashreporter.bean.JsWarningStatistics;
import com.qualafen.crashreporter.utils.DeliverConst;
import com.qualafen.crashreporter.utils.MessageDelivery;

import org.cocos2dx.javascript.ActivityAdapter;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns script warnings into report beans and delivers them on its own thread.
 */
public class CrashReporter {
    private static final String TAG = "Xcrash.reporter";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static CrashReporter sInstance = null;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private CrashReporter() {
        // Marks DeliverConst.inited the first time getInstance runs.
        DeliverConst.inited = "1";
    }

    public static synchronized CrashReporter getInstance() {
        if (sInstance == null) {
            sInstance = new CrashReporter();
        }
        return sInstance;
    }

    /**
     * desc and trace go into othdt as JSON ("msg", "stack"); type, where the warning arose, is
     * crpo; plgId is crplg; pId is po. crshid is a new id for this report, and crplgv and pchv
     * are the plug-in's version name and code.
     */
    public void reportJsWarning(String desc, String trace, String type, String plgId, String pId) {
        JSONObject othdt = new JSONObject();
        try {
            othdt.put("msg", desc);
            othdt.put("stack", trace);
        } catch (JSONException e) {
            // A failed put is logged, and the warning still goes out with whatever was added.
            Log.e(TAG, "reportJsWarning: " + e);
        }
        // The version lookups go through ActivityAdapter, which must have been given its Activity
        // by then.
        final JsWarningStatistics bean = new JsWarningStatistics(UUID.randomUUID().toString(), pId, type, plgId,
                othdt.toString(), ActivityAdapter.getPluginVersion(), ActivityAdapter.getApkVersion());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The status that MessageDelivery returns is dropped; a failed send is only logged
                // there.
                MessageDelivery.deliver(bean);
            }
        });
    }
}
