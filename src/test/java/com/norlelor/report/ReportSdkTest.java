/*
 * Covers three parts of the report SDK. getLog, reached through the script bridge, returns the
 * plug-in's startup lines. A log line's timestamp follows the local day in the default time zone.
 * LogcatController drops its delayed restart when destroyed.
 */
package com.norlelor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlelor.report.sdk.core.log.LogcatController;
import com.norlelor.report.sdk.helper.ilog.TimeCalculate;

import engine.Engine;
import host.HostLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.TimeZone;

/** getLog returns the plug-in's own log of this run, from the file log, then logcat. */
@RunWith(RobolectricTestRunner.class)
public class ReportSdkTest {

    @Test
    public void getLogReturnsThisRunsLog() throws Exception {
        HostLauncher.start(HostLauncher.exampleIntent());
        // Lets the engine run so the startup lines are logged before they are read.
        Engine.idle(300);
        String first = (String) Engine.call("org.cocos2dx.javascript.JavascriptsUtils.getLog");
        assertTrue(first.contains("ICocos2dxActivity onCreate"));
        // The second read must still contain the startup line, so reading the log does not consume
        // it.
        String second = (String) Engine.call("org.cocos2dx.javascript.JavascriptsUtils.getLog");
        assertTrue(second.contains("ICocos2dxActivity onCreate"));

        String cut = ReportSdk.getLog(1);
        // With argument 1, the returned log is exactly 1024 characters long.
        assertEquals(1024, cut.length());
    }

    @Test
    public void logLineDateFollowsTheLocalDay() {
        TimeZone zone = TimeZone.getDefault();
        // A zone nine hours ahead of UTC puts the two instants on different local days while UTC
        // sees a single day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        try {
            // 2026-01-01 23:00 and then 2026-01-02 00:30 in the zone, both on UTC's 2026-01-01
            TimeCalculate.getCurrentTime(1767276000000L);
            // The instants are 5,400,000 ms (90 minutes) apart. Even after a call on the earlier
            // local day, the later one must start with the later day's month and day.
            assertTrue(TimeCalculate.getCurrentTime(1767281400000L).startsWith("01-02"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void destroyDropsTheDelayedRestart() {
        LogcatController controller = new LogcatController(RuntimeEnvironment.getApplication());
        controller.sendDelayedExcute();
        controller.onDestory();
        // ZERO as the next scheduled task time means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
