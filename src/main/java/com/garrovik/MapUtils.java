/*
 * Turns off scroll, zoom and rotate gestures and the zoom controls on a Google map, so the user
 * cannot move it; a null map is logged as an error and left alone.
 */
package com.garrovik;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.garrovik.util.AppLog;

/**
 * Simple utility functions for setting up google map.
 */

public class MapUtils {
    public static void configureMap(GoogleMap mapView) {
        if(mapView == null) {
            AppLog.error("MapUtils", "Error setting up map, mapView is null");
            return;
        }

        
        UiSettings settings = mapView.getUiSettings();
        settings.setScrollGesturesEnabled(false);
        settings.setZoomGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
    }
}
