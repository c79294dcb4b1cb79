/*
 * On a menu tap, opens a Facebook share dialog titled with the current activity's name, whose
 * clicks go to a ConfirmDialogListener linked back to this object.
 */
package com.garrovik;

import com.actionbarsherlock.view.MenuItem;
import com.garrovik.util.ActivityUtils;

class ConfirmMenuClickListener implements MenuItem.OnMenuItemClickListener {
    final MapActivity mapActivity;

    ConfirmMenuClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ActivityUtils.createFacebookShareDialog(mapActivity, mapActivity.activity.getName(), new ConfirmDialogListener(this)).show();
        // True marks the menu click as handled.
        return true;
    }
}
