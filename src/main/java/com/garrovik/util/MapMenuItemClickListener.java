/*
 * Click handler for one map-type entry: it sets its stored type on the helper's map, asks the
 * helper to hide the entry it was built for, and returns true to mark the click handled.
 */
package com.garrovik.util;

import com.actionbarsherlock.view.MenuItem;

class MapMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    final MapMenuHelper helper;
    final int mapType;
    final MenuItem item;

     MapMenuItemClickListener(MapMenuHelper helper, int mapType, MenuItem item) {
       this.helper = helper;
       this.mapType = mapType;
       this.item = item;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        helper.mapFragment.getMap().setMapType(mapType);
        helper.updateVisibility(item);
        return true;
    }
}
