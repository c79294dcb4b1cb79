// Stand-in for Google Maps v2's Marker (Play services maps), which no registry serves.
package com.google.android.gms.maps.model;

/**
 * A marker that a map holds. The map that made it passes in what removal and showing the info
 * window do there.
 */
public final class Marker {
    /** What the owning map does for its markers. */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final String id;
    private final Host host;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;

    /**
     * Position, icon and anchor are fixed once made; the public Marker has setters for them, plus
     * title, snippet and visibility.
     */
    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.host = host;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void remove() {
        host.removeMarker(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
