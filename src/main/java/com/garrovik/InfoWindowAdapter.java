package com.garrovik;

import android.view.View;

class InfoWindowAdapter implements com.google.android.gms.maps.j {

    private final MarkerAnimator animator;
    private final View infoView;

    InfoWindowAdapter(MarkerAnimator animator, View infoView) {
        this.animator = animator;
        this.infoView = infoView;
    }

    @Override
    public View a(com.google.android.gms.maps.model.j marker) {
        // The info view is returned only for the animator's current marker. Every other marker,
        // and every call to b, gets null.
        if (marker.equals(animator.marker)) {
            return infoView;
        } else {
            return null;
        }
    }

    @Override
    public View b(com.google.android.gms.maps.model.j marker) {
        return null;
    }
}
