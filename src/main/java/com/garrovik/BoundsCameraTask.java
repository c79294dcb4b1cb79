/*
 * Moves the snake map camera to show the track bounds kept on the controller. It chooses between
 * fitting the whole bounds and centring on them, and animates or jumps depending on the flag given
 * at construction.
 */
package com.garrovik;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garrovik.util.GeoUtils;

class BoundsCameraTask implements Runnable {

    final SnakeMapController owner;
    final boolean animate;

    BoundsCameraTask(SnakeMapController owner, boolean animate) {
        this.owner = owner;
        this.animate = animate;
    }

    @Override
    public void run() {
        // Nothing happens until the owner has a minimum longitude.
        if (owner.minLongitude != null) {
            // Fit the whole bounds when the last visible span is unknown or much smaller
            // than the new bounds; otherwise zoom in on the center of the bounds
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(new LatLng(owner.minLatitude, owner.minLongitude))
                    .include(new LatLng(owner.maxLatitude, owner.maxLongitude)).build();
            CameraUpdate update;
            // For example, with a last visible latitude span of 0.01 degrees, a bounds height
            // above 0.012 fits the whole bounds with 40 px padding. A smaller one centres the
            // camera on the bounds' midpoint at zoom 15. An unknown span always takes the fitting
            // branch.
            if (owner.pendingLatitude == null
                    || (bounds.northeast.latitude - bounds.southwest.latitude) > owner.pendingLatitude * 1.2
                    || (bounds.northeast.longitude - bounds.southwest.longitude) > owner.pendingLongitude * 1.2) {
                update = CameraUpdateFactory.newLatLngBounds(bounds, 40);
            } else {
                update = CameraUpdateFactory.newLatLngZoom(GeoUtils.midpoint(bounds.northeast, bounds.southwest), 15.0f);
            }

            if (animate) {
                owner.mapFragment.getMap().animateCamera(update);
            } else {
                owner.mapFragment.getMap().moveCamera(update);
            }
        }
    }
}
