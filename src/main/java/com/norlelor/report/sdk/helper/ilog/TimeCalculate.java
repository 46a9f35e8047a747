package com.norlelor.report.sdk.helper.ilog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeCalculate {
    private static int day = 0;
    private static int month = 0;
    public static final String TAG = "TimeCalculate";
    private static long lastDayMillis = 0;

    /**
     * Month and day come from the default time zone and are recomputed only when the day in that
     * zone changes. Hour through millisecond always use a fixed +8 hours. For example, 1000 ms
     * gives interval 28801000 and time 08:00:01.000.
     */
    public static String getCurrentTime(long currentMillis) {
        long quotientDay = (lastDayMillis + TimeZone.getDefault().getOffset(lastDayMillis)) / 86400000L;
        long currentQuotientDay = (currentMillis + TimeZone.getDefault().getOffset(currentMillis)) / 86400000L;
        // lastDayMillis starts at 0, so the first call refreshes month and day unless it falls in
        // the epoch's first day.
        if (quotientDay != currentQuotientDay) {
            lastDayMillis = currentMillis;
            Calendar gc = new GregorianCalendar(Locale.getDefault());
            gc.setTimeInMillis(currentMillis);
            month = gc.get(2) + 1;
            day = gc.get(5);
        }
        // time of day shifted by a fixed +8 hours
        long interval = (currentMillis + 28800000) % 86400000L;
        int dateHour = (int) (((interval % 86400000L) / 1000) / 3600);
        int dateMinute = (int) (((interval % 3600000) / 1000) / 60);
        int dateSecond = (int) ((interval % 60000) / 1000);
        int dateMillisecond = (int) (interval % 1000);
        return String.format(Locale.getDefault(), "%02d-%02d %02d:%02d:%02d.%03d", month, day, dateHour, dateMinute, dateSecond, dateMillisecond);
    }
}
