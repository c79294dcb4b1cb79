// Stand-in for Google Maps v2's BitmapDescriptor (Play services maps), which no registry serves.
package com.google.android.gms.maps.model;

/** An image for a marker: here, the drawable resource it was made from. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Not in the public class, whose descriptors are opaque.
     */
    public int getResourceId() {
        return resourceId;
    }
}
