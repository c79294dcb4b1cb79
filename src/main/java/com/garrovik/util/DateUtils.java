/*
 * Formats a date with the app's preferred date format from StravaPreference, the same format
 * formatDateTime uses for its date part.
 */
package com.garrovik.util;

import com.garrovik.prefs.StravaPreference;

import java.util.Date;

/**
 * Date text for display.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The date in the app's date format.
     */
    public static String newDateInstance(Date date) {
        return StravaPreference.getDateFormat().format(date);
    }
}
