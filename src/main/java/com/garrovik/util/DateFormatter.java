/*
 * Static formatters that turn raw values into display text, and a few that turn display values
 * back. NumberFormat handles grouped numbers, fixed US patterns handle durations and server dates,
 * resource strings supply units and labels, and StravaPreference supplies the unit system and the
 * date format. Methods that take already-converted values only round and group them. Those taking
 * meters, m/s or kilograms convert first, through GeoUtils or the pound factor. Formatters are
 * created per call, so no formatter object is shared between calls.
 */
package com.garrovik.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.garrovik.data.ActivityType;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static text helpers for numbers, times, dates, weights and activity type names. Distances are in
 * meters, speeds in meters per second and durations in seconds unless a name says otherwise.
 */
public final class DateFormatter {

    /**
     * The international pound, defined as exactly 0.45359237 kg; both weight directions use it.
     */
    private static final double KG_PER_POUND = 0.45359237;

    private DateFormatter() {
    }

    /**
     * Grouped, with exactly the given number of decimals: (1234.56, 1) gives "1,234.6".
     */
    public static String formatNumber(double value, int decimals) {
        // getNumberInstance follows the device's default locale, so the grouping and decimal marks
        // change with it.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }

    /**
     * Grouped, with at most one decimal: 5.0 gives "5", 5.25 gives "5.3".
     */
    public static String formatNumber(double value) {
        return formatUpTo(value, 1);
    }

    private static String formatUpTo(double value, int maxDecimals) {
        NumberFormat format = NumberFormat.getNumberInstance();
        // No minimum is set, so trailing zeros are dropped: with 2 decimals, 3.10 shows as "3.1"
        // and 3.0 as "3".
        format.setMaximumFractionDigits(maxDecimals);
        return format.format(value);
    }

    /**
     * A distance already converted to miles or kilometers, with at most two decimals.
     */
    public static String formatDistance(double distance) {
        return formatUpTo(distance, 2);
    }

    /**
     * A distance in meters in the preferred unit, with its unit.
     */
    public static String formatDistance(Resources resources, double meters, int decimals) {
        // The unit label is chosen here from isStandardUnits(), while the conversion of the number
        // is left to GeoUtils.toDisplayDistance.
        return resources.getString(StravaPreference.isStandardUnits() ? R.string.stat_miles : R.string.stat_km,
                formatNumber(GeoUtils.toDisplayDistance(meters), decimals));
    }

    /**
     * A speed already converted to mph or km/h.
     */
    public static String formatSpeed(double speed) {
        return formatUpTo(speed, 1);
    }

    /**
     * A speed in m/s with its unit: rides as mph or km/h, other activities as a pace.
     */
    public static String formatSpeed(double metersPerSecond, boolean isRide, boolean standardUnits, Resources resources) {
        // The value and the label get the same two flags, so the number and its unit always match.
        return resources.getString(R.string.unit_type_formatter_value_unit_format_with_space,
                formatVelocity(metersPerSecond, isRide, standardUnits, resources),
                getVelocityLabel(resources, isRide, standardUnits));
    }

    /**
     * A speed in m/s without its unit: mph or km/h for cycling, else a pace.
     */
    public static String formatVelocity(double metersPerSecond, boolean cycling, boolean standardUnits, Resources resources) {
        // Cycling gives a speed with at most one decimal; any other activity is turned into time
        // per distance.
        if (cycling) {
            return formatSpeed(standardUnits ? GeoUtils.metersPerSecondToMph(metersPerSecond)
                    : GeoUtils.metersPerSecondToKph(metersPerSecond));
        }
        return formatPace(metersPerSecond, standardUnits, resources);
    }

    public static String getVelocityLabel(Resources resources, boolean cycling, boolean standardUnits) {
        if (cycling) {
            return resources.getString(standardUnits ? R.string.unit_mph : R.string.unit_kmh);
        }
        return resources.getString(standardUnits ? R.string.unit_per_mile : R.string.unit_per_km);
    }

    /**
     * A speed in m/s as time per mile or per kilometer, without the unit. No speed gives the
     * uninitialized pace text.
     */
    public static String formatPace(double metersPerSecond, boolean standardUnits, Resources resources) {
        // Zero and negative speeds are caught here, before the seconds-per-distance conversion.
        if (metersPerSecond <= 0) {
            return resources.getString(R.string.pace_uninitialized);
        }
        return formatDuration(standardUnits ? GeoUtils.roundedSecondsPerMile(metersPerSecond)
                : GeoUtils.roundedSecondsPerKm(metersPerSecond));
    }

    /**
     * An elevation already converted to feet or meters, as a whole number.
     */
    public static String formatElevation(double elevation) {
        return formatNumber(elevation, 0);
    }

    /**
     * A grade in percent with its sign: 3.25 gives "3.3%".
     */
    public static String formatGrade(double grade) {
        return formatPercent(grade) + "%";
    }

    /**
     * A percentage without the sign, with one decimal.
     */
    public static String formatPercent(double percent) {
        return formatNumber(percent, 1);
    }

    /**
     * Seconds as h:mm:ss, or m:ss under an hour: 3725 gives "1:02:05", 125 gives "2:05".
     */
    public static String formatDuration(double seconds) {
        // The cast drops fractions, so 59.9 seconds shows as "0:59"; Locale.US keeps the digits in
        // ASCII in every locale.
        long secs = (long) seconds;
        long hours = secs / 3600;
        long minutes = (secs % 3600) / 60;
        long rest = secs % 60;
        if (hours > 0) {
            // Hours are not capped at 24: 90000 seconds gives "25:00:00".
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%d:%02d", minutes, rest);
    }

    /**
     * Seconds as whole hours and minutes in words, leftover seconds dropped.
     */
    public static String formatDuration(int seconds, Resources resources) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        // 5400 uses the hours-and-minutes text with 1 and 30, and 1800 uses it with 0 and 30; 3600
        // and 59 both use the hours-only text, with 1 and 0.
        if (minutes > 0) {
            return resources.getString(R.string.unit_type_formatter_time_hours_minutes,
                    formatNumber(hours, 0), formatNumber(minutes, 0));
        }
        return resources.getString(R.string.unit_type_formatter_time_hours, formatNumber(hours, 0));
    }

    private static SimpleDateFormat serverFormat(String pattern) {
        // Locale.US and UTC fix the server format whatever the device's language and zone; a new
        // instance per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The server's date form, ISO 8601 in UTC: "2013-06-01T08:30:00Z".
     */
    public static String formatDate(Date date) {
        return serverFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(date);
    }

    /**
     * Reads the server's date form, or a plain "yyyy-MM-dd" date. Null or unreadable text gives
     * null.
     */
    public static Date parseDate(String text) {
        // TextUtils.isEmpty covers both null and "", so neither one reaches the parsers.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return serverFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(text);
        } catch (ParseException e) {
            try {
                // This day-only format has no time zone set, so the day is read as midnight in the
                // device's zone, while the full form is read in UTC.
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                return day.parse(text);
            } catch (ParseException e2) {
                AppLog.warn("DateFormatter", "Unreadable date: " + text);
                return null;
            }
        }
    }

    /**
     * Date in the app's date format, then the time of day.
     */
    public static String formatDateTime(Resources resources, long timestamp) {
        Date date = new Date(timestamp);
        // The date part uses the app's own format from StravaPreference, while the time uses the
        // device locale's short style.
        return StravaPreference.getDateFormat().format(date) + " "
                + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /**
     * How long ago the time was, such as "5 minutes ago".
     */
    public static String formatRelativeTime(Resources resources, long timestamp) {
        // Now is taken from ClockProvider's clock, not System.currentTimeMillis(), and
        // MINUTE_IN_MILLIS makes minutes the smallest unit shown.
        return android.text.format.DateUtils.getRelativeTimeSpanString(timestamp,
                ClockProvider.getClock().currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The seven days starting at the given time: "Jun 3 - Jun 9".
     */
    public static String formatWeek(Resources resources, long weekStart) {
        // Month names follow the default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM d");
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(weekStart);
        // Adding 6, not 7, makes the end day inclusive; Calendar carries over month ends, so a
        // week starting on the 28th of a 30-day month ends on the 4th of the next month.
        end.add(Calendar.DAY_OF_YEAR, 6);
        return format.format(new Date(weekStart)) + " - " + format.format(end.getTime());
    }

    /**
     * The month's name, with the year when it is not the current year.
     */
    public static String formatMonth(Resources resources, Calendar now, Calendar month) {
        // Only the year is compared, so any month of the current year, past or future, is shown
        // without it.
        String pattern = now.get(Calendar.YEAR) == month.get(Calendar.YEAR) ? "MMMM" : "MMMM yyyy";
        return new SimpleDateFormat(pattern).format(month.getTime());
    }

    /**
     * Whole years from the date until now, as for an age.
     */
    public static int yearsSince(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ClockProvider.getClock().currentTimeMillis());
        int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        // Takes one year off when this year's anniversary has not come yet: a birthday on the
        // 15th, checked on the 14th of the same month, gives one less than the year difference,
        // while on the 15th itself it does not.
        if (now.get(Calendar.MONTH) < then.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == then.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < then.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /**
     * Kilograms to the preferred unit: pounds for standard units.
     */
    public static double toDisplayWeight(double kilograms) {
        // Dividing by the factor gives pounds: 100 kg becomes about 220.46, which formatWeight
        // shows as "220".
        return StravaPreference.isStandardUnits() ? kilograms / KG_PER_POUND : kilograms;
    }

    /**
     * A weight in the preferred unit back to kilograms.
     */
    public static double fromDisplayWeight(double weight) {
        // Undoes toDisplayWeight under the same preference, so a weight that is shown and then
        // typed back returns to kilograms.
        return StravaPreference.isStandardUnits() ? fromStandardWeight(weight) : weight;
    }

    /**
     * Pounds to kilograms.
     */
    public static double fromStandardWeight(double pounds) {
        return pounds * KG_PER_POUND;
    }

    /**
     * Kilograms in the preferred unit, with the unit.
     */
    public static String formatWeight(Resources resources, double kilograms) {
        return resources.getString(StravaPreference.isStandardUnits() ? R.string.formatter_weight_lbs : R.string.formatter_weight_kg,
                formatNumber(toDisplayWeight(kilograms), 0));
    }

    /**
     * The shown name of an activity type, from the same arrays the save dialog uses.
     */
    public static String getActivityTypeName(Resources resources, ActivityType type) {
        // The two arrays are parallel: entry_values[i] is the key whose shown name is entries[i].
        String[] names = resources.getStringArray(R.array.save_activity_type_entries);
        String[] keys = resources.getStringArray(R.array.save_activity_type_entry_values);
        // Stops at the end of the shorter array; keys match regardless of case, and an unmatched
        // key is returned as it is.
        for (int i = 0; i < keys.length && i < names.length; i++) {
            if (keys[i].equalsIgnoreCase(type.getKey())) {
                return names[i];
            }
        }
        return type.getKey();
    }

    public static String getActivityTypeName(Resources resources, String typeKey) {
        return getActivityTypeName(resources, ActivityType.getTypeFromKey(typeKey));
    }

    public static String getRelatedActivityTitle(Resources resources, ActivityType type) {
        return resources.getString(R.string.formatter_related_title, getActivityTypeName(resources, type));
    }

    public static String getNoCommentsText(Resources resources, ActivityType type) {
        return resources.getString(R.string.formatter_no_comments, getActivityTypeName(resources, type));
    }

    /**
     * A default activity name from the time of day and the type, such as "Morning Run".
     */
    public static String formatDefaultName(Resources resources, ActivityType type, TimeOfDay timeOfDay) {
        // The array is indexed by the enum's ordinal, so it needs one entry per TimeOfDay
        // constant, in declaration order.
        String timeName = resources.getStringArray(R.array.formatter_time_of_day)[timeOfDay.ordinal()];
        return resources.getString(R.string.formatter_default_name, timeName, getActivityTypeName(resources, type));
    }

    public static String getShareSubject(Resources resources, ActivityType type, double distance) {
        // The distance is in meters here and shows with two decimals in the preferred unit.
        return resources.getString(R.string.formatter_share_subject, getActivityTypeName(resources, type),
                formatDistance(resources, distance, 2));
    }

    public static String getShareText(Resources resources, ActivityType type, double distance, int activityId) {
        // The third argument is another resource string, formatted with the activity id.
        return resources.getString(R.string.formatter_share_body, getActivityTypeName(resources, type),
                formatDistance(resources, distance, 2), resources.getString(R.string.formatter_share_uri, activityId));
    }

    public static String escapeXml(String text) {
        // Null gives an empty string; other text goes through TextUtils.htmlEncode, which escapes
        // markup characters such as < and &.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
