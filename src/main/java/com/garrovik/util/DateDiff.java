/*
 * Gives the signed number of whole days between two dates. It truncates both dates to local
 * midnight and divides the gap in milliseconds by the length of one day.
 */
package com.garrovik.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Counts calendar days between two dates.
 */
public final class DateDiff {

    private DateDiff() {
    }

    /**
     * Days from the first date to the second, counted between local midnights: negative when the
     * second date comes first.
     */
    public static int daysBetween(Date from, Date to) {
        // Rounding absorbs daylight-saving days: midnight to midnight across a 23-hour day is
        // about 0.958 days and rounds to 1.
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24.0 * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
