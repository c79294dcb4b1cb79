/*
 * On a menu tap, starts the intent given at construction from the map screen and returns true to
 * mark the click handled; the same intent is reused on every tap.
 */
package com.garrovik;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

class MenuIntentClickListener implements MenuItem.OnMenuItemClickListener {
    final MapActivity mapActivity;
    final Intent intent;

    MenuIntentClickListener(MapActivity mapActivity, Intent intent) {
        this.mapActivity = mapActivity;
        this.intent = intent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        mapActivity.startActivity(intent);
        return true;
    }
}
