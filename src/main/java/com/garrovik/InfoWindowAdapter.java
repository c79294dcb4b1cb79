package com.garrovik;

import android.view.View;

class InfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

    private final MarkerAnimator animator;
    private final View infoView;

    InfoWindowAdapter(MarkerAnimator animator, View infoView) {
        this.animator = animator;
        this.infoView = infoView;
    }

    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        // The info view is returned only for the animator's current marker. Every other marker,
        // and every call to getInfoContents, gets null.
        if (marker.equals(animator.marker)) {
            return infoView;
        } else {
            return null;
        }
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
        return null;
    }
}
