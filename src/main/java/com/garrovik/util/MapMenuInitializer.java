package com.garrovik.util;

import com.actionbarsherlock.view.Menu;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The purpose of this class is to hide the mechanics behind handling the display and responses of
 * the google map type menu.
 */
public class MapMenuInitializer {

    /**
     * Embed me into your activity to handle the most common map menu items.
     *
     * @param mapFragment The map fragment that you are managing
     * @param menu the menu attached to your activity
     */
    public static void attach( final SupportMapFragment mapFragment, final Menu menu ){
        // Each call builds a new helper, so the once-only check in initialize does not stop a
        // second attach on the same menu.
        new MapMenuHelper( mapFragment, menu ).initialize();
    }

}
