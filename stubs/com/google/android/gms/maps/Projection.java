// Stand-in for Google Maps v2's Projection (Play services maps), which no registry serves.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Maps the camera onto a view of the given size in Web Mercator, with 256 dp tiles, tilt and
 * bearing ignored.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double scale = worldSize(camera.zoom);
        double cx = x(camera.target.longitude) * scale;
        double cy = y(camera.target.latitude) * scale;
        LatLng southwest = latLng((cx - width / 2.0) / scale, (cy + height / 2.0) / scale);
        LatLng northeast = latLng((cx + width / 2.0) / scale, (cy - height / 2.0) / scale);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** Width of the whole world in pixels at this zoom. */
    static double worldSize(float zoom) {
        return 256 * Resources.getSystem().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world's width, from 0 at 180 W. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, from 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double clampedY = Math.max(0, Math.min(1, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
