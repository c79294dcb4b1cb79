// Stand-in for Google Maps v2's GoogleMapOptions (Play services maps), which no registry serves.
package com.google.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;

/** The settings a map fragment starts with, kept in a Bundle so they go into its arguments. */
public final class GoogleMapOptions {
    static final String MAP_TYPE = "mapType";
    static final String CAMERA = "camera";
    static final String ZOOM_CONTROLS = "zoomControlsEnabled";
    static final String COMPASS = "compassEnabled";
    static final String TILT_GESTURES = "tiltGesturesEnabled";
    static final String ROTATE_GESTURES = "rotateGesturesEnabled";

    /**
     * Unlike the public GoogleMapOptions, which is itself Parcelable, this stub is not Parcelable
     * and keeps every setting in this Bundle instead.
     */
    final Bundle values;

    public GoogleMapOptions() {
        this(new Bundle());
    }

    GoogleMapOptions(Bundle values) {
        this.values = values;
    }

    public GoogleMapOptions mapType(int mapType) {
        values.putInt(MAP_TYPE, mapType);
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        values.putParcelable(CAMERA, camera);
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        values.putBoolean(ZOOM_CONTROLS, enabled);
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        values.putBoolean(COMPASS, enabled);
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        values.putBoolean(TILT_GESTURES, enabled);
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        values.putBoolean(ROTATE_GESTURES, enabled);
        return this;
    }
}
