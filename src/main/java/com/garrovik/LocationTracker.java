/*
 * Wraps the system location manager for one listener. startTracking registers this tracker for GPS
 * updates and stopTracking removes it, so the two calls must be paired. Every callback is passed
 * on unchanged, and each new fix is also kept, so getLastLocation and isLocationStale can answer
 * without asking the system.
 */
package com.garrovik;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.garrovik.util.AppLimits;
import com.garrovik.util.ClockProvider;

/**
 * Requests GPS fixes for one listener while tracking, remembers the latest fix and hands every
 * callback on to the listener.
 */
public class LocationTracker implements LocationListener {

    private final LocationManager locationManager;
    private final LocationListener listener;
    /**
     * Set only by onLocationChanged, so it stays null until the first fix arrives after
     * startTracking.
     */
    private Location lastLocation;

    public LocationTracker(StravaApplication application, LocationListener listener) {
        this.locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    /**
     * A static helper that does not affect this tracker's own requests, which always use the GPS
     * provider; it asks only for coarse accuracy.
     */
    public static Criteria createCoarseCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        return criteria;
    }

    public void startTracking() {
        // A minimum time of 0 and a minimum distance of 0 ask for every fix the provider produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
    }

    public void stopTracking() {
        locationManager.removeUpdates(this);
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    /** The latest fix seen, else the last GPS fix the system knows; null if there is none. */
    public Location getLastLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        // Before the first update, falls back to the system's cached GPS fix, which may be old or
        // null.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /** True when there is no fix, or the last one is older than the short timeout. */
    public boolean isLocationStale() {
        Location location = getLastLocation();
        // Example: a fix stamped at 10,000 ms, with the clock at 10,000 ms plus the short timeout
        // plus 1 ms, is older than the timeout, so it counts as stale. A fix whose age exactly
        // equals the timeout still counts as fresh.
        return location == null
                || ClockProvider.getClock().currentTimeMillis() - location.getTime() > AppLimits.getShortTimeout();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before forwarding, so the listener can already read the new fix through
        // getLastLocation.
        lastLocation = location;
        listener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        listener.onStatusChanged(provider, status, extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        listener.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        listener.onProviderDisabled(provider);
    }
}
