/*
 * Checks formatting rules against fixed inputs: server timestamps read and written in UTC whatever
 * the default zone, pace versus speed in either unit system, units that follow the athlete's
 * measurement preference, and rounding and unit naming in the unit formatters. Each assertion pins
 * a worked number.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import android.content.res.Resources;

import org.junit.Test;

import com.garrovik.data.StravaUnitType;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.FormatStyle;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.Precision;
import com.garrovik.util.UnitFormatter;
import com.garrovik.util.UnitFormatterFactory;

/** Formatting rules with real branches: server dates, pace vs speed, the unit system, rounding. */
public class FormatRulesTest extends AppTestBase {

    /**
     * Gets a formatter with the unit system chosen by the caller, so each test picks metric or
     * imperial itself.
     */
    private UnitFormatter formatter(StravaUnitType type, boolean imperial) {
        return UnitFormatterFactory.getFormatterUnchecked(app, type, imperial);
    }

    @Test
    public void serverDatesAreReadAndWrittenInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // A zone west of UTC makes any local-time slip show up as hours of error, so the epoch
        // value and the round-tripped string match only if both directions use UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            Date date = DateFormatter.parseDate("2013-06-01T08:30:00Z");
            // The expected millisecond value is the instant with its Z suffix taken as UTC.
            assertEquals(1370075400000L, date.getTime());
            assertEquals("2013-06-01T08:30:00Z", DateFormatter.formatDate(date));
            Calendar birthday = Calendar.getInstance();
            // A date-only value is read into the default zone's calendar, and month and day must
            // come back as written, with no shift to the day before.
            birthday.setTime(DateFormatter.parseDate("1985-04-12"));
            assertEquals(Calendar.APRIL, birthday.get(Calendar.MONTH));
            assertEquals(12, birthday.get(Calendar.DAY_OF_MONTH));
            // Unparseable text and null both give null rather than an exception.
            assertNull(DateFormatter.parseDate("next week"));
            assertNull(DateFormatter.parseDate(null));
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void runsShowPaceAndRidesShowSpeedInTheChosenUnits() {
        Resources res = app.getResources();
        // Runs get pace: 4 m/s is 1000 / 4 = 250 s per km, shown as 4:10, and 1609.344 / 4 ≈ 402 s
        // per mile, shown as 6:42.
        assertEquals("4:10", DateFormatter.formatVelocity(4, false, false, res));
        assertEquals("6:42", DateFormatter.formatVelocity(4, false, true, res));
        // Rides get speed: 10 m/s × 3.6 = 36 km/h, and × 2.23694 ≈ 22.37, shown to one decimal as
        // 22.4 mph.
        assertEquals("36", DateFormatter.formatVelocity(10, true, false, res));
        assertEquals("22.4", DateFormatter.formatVelocity(10, true, true, res));
        assertEquals("6:42 /mi", DateFormatter.formatSpeed(4, false, true, res));
        assertEquals("36 km/h", DateFormatter.formatSpeed(10, true, false, res));
        // A zero speed has no finite pace, so the placeholder string from resources is shown
        // instead.
        assertEquals(res.getString(com.garrovik.run.R.string.pace_uninitialized), DateFormatter.formatPace(0, false, res));
        // 3725 s = 1 h 2 min 5 s; with no whole hour, as for 125 s, the hour field is left out.
        assertEquals("1:02:05", DateFormatter.formatDuration(3725));
        assertEquals("2:05", DateFormatter.formatDuration(125));
    }

    @Test
    public void athletesFeetPreferenceSwitchesDistanceWeightAndElevation() {
        // The preference is set on the server before sign-in, so the unit system comes from the
        // fetched profile.
        server.setAthleteField(2, "measurement_preference", "feet");
        signIn(TOM, TOM_PASSWORD);
        Resources res = app.getResources();
        assertTrue(StravaPreference.isStandardUnits());
        // 5000 m ≈ 3.107 mi → 3.1 mi; 74 kg × 2.20462 ≈ 163.1 → 163 lbs; 100 lbs back to kg ≈
        // 45.359; 100 m × 3.28084 ≈ 328.08 ft.
        assertEquals("3.1 mi", DateFormatter.formatDistance(res, 5000, 1));
        assertEquals("163 lbs", DateFormatter.formatWeight(res, 74));
        assertEquals(45.359, DateFormatter.fromDisplayWeight(100), 0.001);
        assertEquals(328.08, GeoUtils.toDisplayElevation(100), 0.01);

        // Overriding the local preference after sign-in switches every conversion at once, and
        // metric values pass through unchanged.
        StravaPreference.edit().putValue(StravaPreference.UNIT_OF_MEASURE, "metric").commit();
        assertEquals("5.0 km", DateFormatter.formatDistance(res, 5000, 1));
        assertEquals("74 kg", DateFormatter.formatWeight(res, 74));
        assertEquals(100, DateFormatter.fromDisplayWeight(100), 0);
        assertEquals(100, GeoUtils.toDisplayElevation(100), 0);
    }

    @Test
    public void distanceFloorsToTenthsAndNamesItsUnitByTheWholeCount() {
        // 9999 m is 9.999 km: floored to tenths it is 9.9, while DECIMAL rounds it up to 10.
        UnitFormatter km = formatter(StravaUnitType.DISTANCE, false);
        UnitFormatter miles = formatter(StravaUnitType.DISTANCE, true);
        assertEquals("9.9", km.formatValue(9999, Precision.DECIMAL_FLOOR));
        assertEquals("10", km.formatValue(9999, Precision.DECIMAL));
        // 10000 m ≈ 6.214 mi: 6.2 floored to tenths, 6 as a whole number.
        assertEquals("6.2", miles.formatValue(10000, Precision.DECIMAL_FLOOR));
        assertEquals("6", miles.formatValue(10000, Precision.INTEGRAL));
        // 1999 m gives a whole 1 at INTEGRAL, hence the singular name; 4100 m ≈ 2.548 mi floors to
        // 2.5 and takes the plural.
        assertEquals("1 kilometer", km.formatValueWithUnit(1999, Precision.INTEGRAL, FormatStyle.LONG));
        assertEquals("2.5 miles", miles.formatValueWithUnit(4100, Precision.DECIMAL_FLOOR, FormatStyle.LONG));
        // A null value shows as a dash placeholder, not a number.
        assertEquals("--.-", km.formatValue(null, Precision.DECIMAL));
    }

    @Test
    public void elevationConvertsToFeetAndTimesShowAsClockOrHours() {
        // 100 m × 3.28084 ≈ 328 ft; 100.7 m at INTEGRAL shows as 100, so the fraction is cut, not
        // rounded.
        assertEquals("328 ft", formatter(StravaUnitType.ELEVATION, true).formatValueWithUnit(100, Precision.INTEGRAL, FormatStyle.SHORT));
        assertEquals("100 m", formatter(StravaUnitType.ELEVATION, false).formatValueWithUnit(100.7, Precision.INTEGRAL, FormatStyle.SHORT));
        UnitFormatter time = formatter(StravaUnitType.TIME, false);
        // Clock form pads each field to two digits and drops the hour field when it is zero: 3725
        // s = 01:02:05, 125 s = 02:05.
        assertEquals("01:02:05", time.formatValue(3725, Precision.INTEGRAL));
        assertEquals("02:05", time.formatValue(125, Precision.INTEGRAL));
        // Duration form drops seconds and zero minutes: 5430 s = 1 h 30 min 30 s → 1 h 30 min, and
        // 7230 s = 2 h 0 min 30 s → 2 h.
        assertEquals("1 h 30 min", time.formatValueWithUnit(5430, Precision.INTEGRAL, FormatStyle.SHORT));
        assertEquals("2 h", time.formatValueWithUnit(7230, Precision.INTEGRAL, FormatStyle.SHORT));
        // Zero time shows the placeholder rather than 00:00.
        assertEquals("--:--", time.formatValue(0, Precision.INTEGRAL));
    }
}
