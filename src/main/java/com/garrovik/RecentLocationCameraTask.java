/*
 * Centres the map on a location at zoom 15 without animation. It only does so while the controller
 * is in RECENT mode and the map is available; otherwise it does nothing.
 */
package com.garrovik;

import android.location.Location;

import com.garrovik.util.GeoUtils;

class RecentLocationCameraTask implements Runnable {

    final SnakeMapController owner;
    final Location location;

    RecentLocationCameraTask(SnakeMapController owner, Location location) {
        this.owner = owner;
        this.location = location;
    }

    @Override
    public void run() {
        if (owner.mode == TrackMode.RECENT) {
            com.google.android.gms.maps.GoogleMap map = owner.mapFragment.getMap();
            if (map != null) {
                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(GeoUtils.toLatLng(location), 15.0f));
            }
        }
    }
}
