/*
 * Static front for a single log core. init creates, initializes and starts a LogCore on its first
 * call only, and getLog returns an empty string until init has run.
 */
package com.norlelor.report;

import android.content.Context;

import com.norlelor.report.core.log.ILogCore;
import com.norlelor.report.sdk.core.log.LogCore;

public class ReportSdk
{
    private static ILogCore logCore = null;

    public static String getLog(long nMaxFeedLines)
    {
        if (logCore == null)
            return "";

        return logCore.getLog(nMaxFeedLines);
    }

    public static void init(Context context)
    {
        if (logCore == null)
        {
            logCore = new LogCore();
            logCore.init(context, true, null, false, false);
            logCore.onStartCommand();
        }
    }
}
