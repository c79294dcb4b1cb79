// Stand-in for Google Maps v2's BitmapDescriptorFactory (Play services maps), which no registry serves.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Works at any time here; the public factory throws unless the maps library has been
        // initialized.
        return new BitmapDescriptor(resourceId);
    }
}
