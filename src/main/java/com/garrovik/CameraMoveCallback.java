/*
 * Records the visible span after a recent-mode camera move finishes. The latitude and longitude
 * extents of the visible region are stored on the map controller, where BoundsCameraTask compares
 * them with the track bounds.
 */
package com.garrovik;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

class CameraMoveCallback implements GoogleMap.CancelableCallback {

    final RecentMapCameraUpdater parent;
    final GoogleMap map;

    CameraMoveCallback(RecentMapCameraUpdater parent, GoogleMap map) {
        this.parent = parent;
        this.map = map;
    }

    @Override
    public void onFinish() {
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        parent.owner.pendingLatitude = bounds.northeast.latitude - bounds.southwest.latitude;
        parent.owner.pendingLongitude = bounds.northeast.longitude - bounds.southwest.longitude;
    }

    /**
     * A cancelled move leaves the previously stored span unchanged.
     */
    @Override
    public void onCancel() {
    }
}
