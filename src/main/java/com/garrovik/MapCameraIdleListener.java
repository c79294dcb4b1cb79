/*
 * Marks the explore activity as moved by the user whenever the map is tapped; the tapped
 * coordinates are not used.
 */
package com.garrovik;

import com.google.android.gms.maps.model.LatLng;

class MapCameraIdleListener implements com.google.android.gms.maps.GoogleMap.OnMapClickListener {

    final SegmentExploreActivity activity;

    MapCameraIdleListener(SegmentExploreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        activity.markUserMoved();
    }
}
