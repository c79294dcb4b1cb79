// Stand-in for Google Maps v2's CameraUpdate (Play services maps), which no registry serves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move; {@link CameraUpdateFactory} makes them. */
public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this move, from the current one on a map view of the given size. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
