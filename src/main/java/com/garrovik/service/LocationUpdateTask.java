/*
 * Defers the service's processing of one location fix to whichever thread runs this Runnable,
 * keeping the Location it was built with.
 */
package com.garrovik.service;

import android.location.Location;

class LocationUpdateTask implements Runnable {
    final StravaActivityService service;
    final Location location;

    LocationUpdateTask(StravaActivityService service, Location location) {
        this.service = service;
        this.location = location;
    }

    @Override
    public void run() {
        service.processLocation(location);
    }
}
