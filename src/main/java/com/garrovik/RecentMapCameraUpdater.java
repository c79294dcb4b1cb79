/*
 * Moves the camera to a point at zoom 15, then lets CameraMoveCallback record the resulting
 * visible span on the controller.
 */
package com.garrovik;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.garrovik.util.AppLog;

class RecentMapCameraUpdater implements Runnable {

    final SnakeMapController owner;
    final LatLng point;
    final boolean animate;

    RecentMapCameraUpdater(SnakeMapController owner, LatLng point, boolean animate) {
        this.owner = owner;
        this.point = point;
        this.animate = animate;
    }

    @Override
    public void run() {
        GoogleMap map = owner.mapFragment.getMap();
        if (map == null) {
            AppLog.error("NewRideSnakeMap", "Map null in updateRecentMap");
        } else {
            // Even without animation the move uses animateCamera with a 1 ms duration, so the
            // callback still fires and records the span.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15.0F), animate ? 500 : 1, new CameraMoveCallback(this, map));
        }
    }
}
