package com.garrovik;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.garrovik.util.AppLog;

/**
 * A listener that receives location updates and centres the explore map on the first usable fix.
 */
class SegmentExploreLocationListener implements LocationListener {

    final SegmentExploreActivity activity;

    SegmentExploreLocationListener(SegmentExploreActivity activity) {
        this.activity = activity;
    }

    /**
     * Stops listening after the first fix that has an accuracy, or at once if the user already
     * moved the map. A fix with no accuracy is skipped and listening goes on.
     */
    @Override
    public void onLocationChanged(Location location) {

        AppLog.verbose("SegmentExploreActivity", "Got location " + location);

        // Updates are removed here as well, because the listener can still be registered after
        // user input.
        if (activity.hasUserInput) {
            // the user has already moved the map, so location updates are no longer needed
            activity.locationManager.removeUpdates(activity.locationListener);
            AppLog.error("SegmentExploreActivity", "Already has accuracy or location input, but LocationListener still running");
        } else {
            LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());

            if (location.hasAccuracy() || location.getAccuracy() > 0) {
                AppLog.verbose("SegmentExploreActivity", "Found sufficient accuracy to run the default search.");

                // mark the map as moved before moving the camera
                activity.markUserMoved();

                GoogleMap map = activity.mapFragment.getMap();
                // The map can be null once the activity is gone. Updates are still removed below,
                // so listening stops either way.
                if (map == null) {
                    AppLog.warn("SegmentExploreActivity", "Ignored location change because map is null - probably the user left the Activity");
                } else {
                    map.animateCamera(CameraUpdateFactory.newLatLng(myLocation));
                }

                // no need for further updates
                activity.locationManager.removeUpdates(activity.locationListener);
            }
        }
    }

    /**
     * Status and provider changes are not used; only fixes matter here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
