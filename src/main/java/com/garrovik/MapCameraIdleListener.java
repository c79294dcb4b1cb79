package com.garrovik;

import com.google.android.gms.maps.model.LatLng;

/**
 * Treats every call with a position as a user move of the map.
 */
class MapCameraIdleListener implements com.google.android.gms.maps.m {

    final SegmentExploreActivity activity;

    MapCameraIdleListener(SegmentExploreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(LatLng latLng) {
        activity.markUserMoved();
    }
}
