package com.garrovik;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stores the visible span as deltas that BoundsCameraTask compares against.
 */
class CameraMoveCallback implements com.google.android.gms.maps.i {

    final RecentMapCameraUpdater parent;
    final c map;

    CameraMoveCallback(RecentMapCameraUpdater parent, c map) {
        this.parent = parent;
        this.map = map;
    }

    @Override
    public void a() {
        LatLngBounds bounds = map.f().a().e;
        // Both deltas are set together, so a null check on pendingLatitude covers pendingLongitude
        // as well.
        parent.owner.pendingLatitude = bounds.b.latitude - bounds.a.latitude;
        parent.owner.pendingLongitude = bounds.b.longitude - bounds.a.longitude;
    }

    @Override
    public void b() {
    }
}
