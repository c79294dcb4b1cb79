package com.garrovik;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garrovik.util.GeoUtils;

/**
 * Frames the track bounds collected by the owner. It does nothing until minLongitude is set.
 */
class BoundsCameraTask implements Runnable {

    final SnakeMapController owner;
    final boolean animate;

    BoundsCameraTask(SnakeMapController owner, boolean animate) {
        this.owner = owner;
        this.animate = animate;
    }

    @Override
    public void run() {
        if (owner.minLongitude != null) {
            // Fit the whole bounds when the last visible span is unknown or much smaller
            // than the new bounds; otherwise zoom in on the center of the bounds
            LatLngBounds bounds = new com.google.android.gms.maps.model.g()
                    .a(new LatLng(owner.minLatitude, owner.minLongitude))
                    .a(new LatLng(owner.maxLatitude, owner.maxLongitude)).a();
            com.google.android.gms.maps.a_2 update;
            // Example: with a last visible latitude span of 0.010, bounds spanning 0.013 exceed
            // 0.012 and take the first branch.
            if (owner.pendingLatitude == null
                    || (bounds.b.latitude - bounds.a.latitude) > owner.pendingLatitude * 1.2
                    || (bounds.b.longitude - bounds.a.longitude) > owner.pendingLongitude * 1.2) {
                update = com.google.android.gms.maps.b_2.a(bounds, 40);
            } else {
                update = com.google.android.gms.maps.b_2.a(GeoUtils.midpoint(bounds.b, bounds.a), 15.0f);
            }

            // The animate flag picks which camera call is made. The same update is passed either
            // way.
            if (animate) {
                owner.mapFragment.b().b(update);
            } else {
                owner.mapFragment.b().a(update);
            }
        }
    }
}
