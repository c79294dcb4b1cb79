package com.garrovik;

import com.google.android.gms.maps.c;
import com.garrovik.util.AppLog;

/**
 * Simple utility functions for setting up google map.
 */

public class MapUtils {
    public static void configureMap(c mapView) {
        // A null map is logged and left unconfigured instead of throwing.
        if(mapView == null) {
            AppLog.error("MapUtils", "Error setting up map, mapView is null");
            return;
        }

        
        com.google.android.gms.maps.w settings = mapView.e();
        settings.b(false);
        settings.c(false);
        settings.d(false);
        settings.a(false);
    }
}
