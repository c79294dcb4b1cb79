// Stand-in for Google Maps v2's UiSettings (Play services maps), which no registry serves.
package com.google.android.gms.maps;

/** The map's controls and gestures, kept as set; the plain map view has none of them. */
public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean compassEnabled;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean tiltGesturesEnabled;
    private boolean rotateGesturesEnabled;

    /**
     * Compass and tilt gestures can only be set through the options here; the public UiSettings
     * also has setters for them.
     */
    UiSettings(GoogleMapOptions options) {
        zoomControlsEnabled = options.values.getBoolean(GoogleMapOptions.ZOOM_CONTROLS, true);
        compassEnabled = options.values.getBoolean(GoogleMapOptions.COMPASS, true);
        tiltGesturesEnabled = options.values.getBoolean(GoogleMapOptions.TILT_GESTURES, true);
        rotateGesturesEnabled = options.values.getBoolean(GoogleMapOptions.ROTATE_GESTURES, true);
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }
}
