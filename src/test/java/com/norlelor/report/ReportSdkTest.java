package com.norlelor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.Engine;
import host.HostLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: getLog returns the plug-in's own log of this run, from the file log, then logcat. */
@RunWith(RobolectricTestRunner.class)
public class ReportSdkTest {

    @Test
    public void getLogReturnsThisRunsLog() throws Exception {
        HostLauncher.start(HostLauncher.exampleIntent());
        Engine.idle(300);
        String first = (String) Engine.call("org.cocos2dx.javascript.JavascriptsUtils.getLog");
        assertTrue(first.contains("ICocos2dxActivity onCreate"));
        String second = (String) Engine.call("org.cocos2dx.javascript.JavascriptsUtils.getLog");
        assertTrue(second.contains("ICocos2dxActivity onCreate"));

        String cut = ReportSdk.getLog(1);
        assertEquals(1024, cut.length());
    }
}
