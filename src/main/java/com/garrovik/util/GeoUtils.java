/*
 * Stateless geographic helpers: degrees to and from integer microdegrees, Location and Waypoint to
 * LatLng, distance through Location.distanceBetween, and unit conversions built on 1609.344 meters
 * per mile and 0.3048 meters per foot. Also covers pace from speed, display values chosen by the
 * unit preference, and bounds formatting and deltas for map viewports. Every distanceMeters
 * overload ends in the LatLng version. The display methods read StravaPreference on each call, so
 * their output follows the current unit setting.
 */
package com.garrovik.util;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garrovik.data.Waypoint;
import com.garrovik.prefs.StravaPreference;

import java.util.List;
import java.util.Locale;

public final class GeoUtils {

    /**
     * SF coordinates
     */
    public final static Pair<Double, Double> defaultLocation = Pair.create(37.782498, -122.406483);

    public static int toMicrodegrees(double degrees) {
        // Truncates toward zero rather than rounding: -1.5000005 degrees gives -1500000.
        return (int) (degrees * 1E6);
    }

    public static double fromMicrodegrees(int microdegrees) {
        return (double) microdegrees / 1E6;
    }

    public static LatLng toLatLng(Location location) {
        return GeoUtils.toLatLng(location.getLatitude(), location.getLongitude());
    }

    public static LatLng toLatLng(double lat, double lng) {
        return new LatLng(lat, lng);
    }

    public static LatLng toLatLng(Waypoint waypoint) {
        return new LatLng(waypoint.getLatitude(), waypoint.getLongitude());
    }

    public static double distanceMeters(Location l1, Location l2) {
        return GeoUtils.distanceMeters(GeoUtils.toLatLng(l1), GeoUtils.toLatLng(l2));
    }

    public static double distanceMeters(Location l, LatLng ll) {
        return GeoUtils.distanceMeters(GeoUtils.toLatLng(l), ll);
    }

    public static double distanceMeters(LatLng ll1, LatLng ll2) {
        float[] results = new float[1];
        // distanceBetween writes the distance in meters into results[0]; the float is widened to
        // double on return.
        Location.distanceBetween(ll1.latitude, ll1.longitude, ll2.latitude, ll2.longitude, results);
        return results[0];
    }

    public static double milesToMeters(double miles) {
        return miles * 1609.344;
    }

    public static double metersToFeet(double meters) {
        return meters / 0.3048;
    }

    public static double metersToMiles(double meters) {
        return meters / 1609.344;
    }

    public static double metersToKilometers(double meters) {
        return meters / 1000.0;
    }

    public static double mphToMetersPerSecond(double mph) {
        return mph * 1609.344 / 3600;
    }

    public static double metersPerSecondToMph(double meters) {
        return meters * 3600 / 1609.344;
    }

    public static double kphToMetersPerSecond(double kph) {
        return kph * 1000.0 / 3600.0;
    }

    public static double metersPerSecondToKph(double meters) {
        return meters * 3600 / 1000.0;
    }

    public static long roundedSecondsPerMile(double speed) {
        // speed is in meters per second: 4 m/s gives 1609.344 / 4 = 402.336, rounded to 402
        // seconds per mile. A speed of 0 divides to Infinity, and Math.round then returns
        // Long.MAX_VALUE.
        return Math.round(1609.344 / speed);
    }

    public static long roundedSecondsPerKm(double speed) {
        return Math.round(1000.0 / speed);
    }

    public static double secondsPerMile(double speed) {
        return 1609.344 / speed;
    }

    public static double secondsPerKm(double speed) {
        return 1000.0 / speed;
    }

    public static double toDisplayElevation(double elevation) {
        // Meters become feet when standard units are set and stay meters otherwise;
        // toDisplayDistance likewise returns miles or kilometers.
        return (StravaPreference.isStandardUnits()) ? metersToFeet(elevation) : elevation;
    }

    public static double toDisplayDistance(double distance) {
        return (StravaPreference.isStandardUnits()) ? metersToMiles(distance) : metersToKilometers(distance);
    }

    public static boolean hasLocationProviders(Context context) {
        // This secure setting lists the enabled location providers; null or empty means none is
        // on.
        String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !com.google.common.base.Strings.isNullOrEmpty(providers);
    }

    public static String formatBounds(LatLngBounds b) {
        // Order is southwest latitude, southwest longitude, northeast latitude, northeast
        // longitude, each with six decimals. Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%1.6f,%1.6f,%1.6f,%1.6f", b.southwest.latitude, b.southwest.longitude, b.northeast.latitude, b.northeast.longitude);
    }

    public static LatLng midpoint(LatLng a, LatLng b) {
        return new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
    }

    public static double longitudeDelta(LatLng hi, LatLng lo) {
        double rawDelta = hi.longitude - lo.longitude;
        // Adds 360 when the span crosses the antimeridian: hi at -170 and lo at 170 give -340,
        // which is returned as 20.
        return rawDelta < 0 ? rawDelta + 360 : rawDelta;
    }

    public static double latitudeDelta(LatLng hi, LatLng lo) {
        return hi.latitude - lo.latitude;
    }

    public static List<LatLng> toLatLngList(List<Waypoint> waypoints) {
        List<LatLng> latLngs = Lists.newArrayListWithCapacity(waypoints.size());
        for (Waypoint waypoint : waypoints) {
            latLngs.add(GeoUtils.toLatLng(waypoint));
        }
        return latLngs;
    }

}
