/*
 * Sends a script warning through JavascriptsUtils.reportJsWarning and checks the single request
 * the local CrashReceiver gets. The first two arguments become msg and stack in the othdt JSON,
 * and the other three become crpo, crplg and po. Fixed values are also checked for t, tt and
 * crashtp. The receiver's URL is passed in the crashreporter.url system property, which is cleared
 * in finally so later tests do not post to a stopped receiver.
 */
package com.qualafen.crashreporter;

import static org.junit.Assert.assertEquals;

import crashreceiver.CrashReceiver;
import engine.Engine;
import host.HostLauncher;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A script warning reaches the crash receiver with its values and the bean's fixed ones. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void scriptWarningReachesReceiver() throws Exception {
        CrashReceiver receiver = new CrashReceiver();
        System.setProperty("crashreporter.url", receiver.url());
        try {
            HostLauncher.start(HostLauncher.exampleIntent());
            Engine.call("org.cocos2dx.javascript.JavascriptsUtils.reportJsWarning [\"boom\", \"at line 3\", \"addr\", \"plg1\", \"p9\"]");
            long end = System.currentTimeMillis() + 5000;
            // The report may arrive after the call returns, so the test polls every 20 ms for up
            // to 5 seconds before asserting exactly one arrival.
            while (receiver.received().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(1, receiver.received().size());
            Map<String, String> p = receiver.received().get(0);
            assertEquals("61109", p.get("t"));
            assertEquals("1", p.get("tt"));
            assertEquals("4", p.get("crashtp"));
            assertEquals("p9", p.get("po"));
            assertEquals("addr", p.get("crpo"));
            assertEquals("plg1", p.get("crplg"));
            JSONObject othdt = new JSONObject(p.get("othdt"));
            assertEquals("boom", othdt.getString("msg"));
            assertEquals("at line 3", othdt.getString("stack"));
        } finally {
            System.clearProperty("crashreporter.url");
            receiver.stop();
        }
    }
}
