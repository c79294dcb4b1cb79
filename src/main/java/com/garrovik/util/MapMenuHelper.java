/*
 * Builds a map-layer submenu and keeps it in step with the map. initialize adds an always-shown
 * action item holding three map-type entries, each wired to a MapMenuItemClickListener that
 * receives this helper. On a click, the listener sets the type through mapFragment and calls
 * updateVisibility, so the submenu offers only the types not currently shown. initialize runs once
 * per helper and reads the map's current type, so the fragment's map must already exist.
 */
package com.garrovik.util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.garrovik.run.R;

/**
 * Manages the map type menu items; created by {@link com.garrovik.util.MapMenuInitializer}.
 */
class MapMenuHelper {

    final SupportMapFragment mapFragment;
    private final Menu menu;
    private MenuItem normalItem;
    private MenuItem satelliteItem;
    private MenuItem terrainItem;

    public MapMenuHelper(final SupportMapFragment mapFragment, final Menu menu) {
        this.mapFragment = mapFragment;
        this.menu = menu;
    }

    public void initialize() {

        // normalItem doubles as the initialized flag; a second call would add a duplicate submenu,
        // so it throws instead.
        if (normalItem != null) {
            throw new IllegalStateException( "initialize() should be called only once" );
        }

        final SubMenu mapLayerSubMenu = menu.addSubMenu(Menu.NONE, R.id.map_activity_map_layer_type_menu_item_id, 0, R.string.map_activity_map_type);

        mapLayerSubMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mapLayerSubMenu.setIcon(R.drawable.actionbar_maptoggle);

        normalItem = addMapTypeItem(mapLayerSubMenu, R.id.map_activity_map_layer_type_normal_menu_item_id, R.string.map_activity_map_type_standard, 1, GoogleMap.MAP_TYPE_NORMAL);
        // the satellite entry switches to the hybrid map type
        satelliteItem = addMapTypeItem(mapLayerSubMenu, R.id.map_activity_map_layer_type_satellite_menu_item_id, R.string.map_activity_map_type_satellite, 2, GoogleMap.MAP_TYPE_HYBRID);
        terrainItem = addMapTypeItem(mapLayerSubMenu, R.id.map_activity_map_layer_type_terrain_menu_item_id, R.string.map_activity_map_type_terrain, 3, GoogleMap.MAP_TYPE_TERRAIN);
        // Hides the entry for the map's current type, so the submenu starts out offering only the
        // other two.
        updateVisibility(getItemForMapType(mapFragment.getMap().getMapType()));
    }

    private MenuItem addMapTypeItem(Menu menu, int id, int menuTitleResource, int order, int mapType) {
        final MenuItem item = menu.add(Menu.NONE, id, order, menuTitleResource);
        item.setOnMenuItemClickListener(new MapMenuItemClickListener(this,mapType,item));
        return item;
    }

    /**
     * SATELLITE and HYBRID both give the satellite entry, because that entry selects HYBRID. Any
     * other type logs an error and falls back to the normal entry.
     */
    private MenuItem getItemForMapType(int mapType) {
        final MenuItem item;
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                item = normalItem;
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                item = satelliteItem;
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                item = terrainItem;
                break;
            default:
                AppLog.error("MapMenuHelper", "Passed unexpected Google map type of " + mapFragment.getMap().getMapType());
                item = normalItem;
                break;
        }
        return item;
    }


    /**
     * Hides exactly the given item and shows the other two; an item that is none of the three
     * leaves all three visible.
     */
    void updateVisibility( MenuItem item) {
        satelliteItem.setVisible(item != satelliteItem);
        normalItem.setVisible(item != normalItem);
        terrainItem.setVisible(item != terrainItem);
    }

}
