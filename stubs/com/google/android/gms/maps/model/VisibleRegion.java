// Stand-in for Google Maps v2's VisibleRegion (Play services maps), which no registry serves.
package com.google.android.gms.maps.model;

/** The part of the earth the map shows, as the smallest bounds around it. */
public final class VisibleRegion {
    /**
     * Only the bounds; the public class also has the four corner points.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
