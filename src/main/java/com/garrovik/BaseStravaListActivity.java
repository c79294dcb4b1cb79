/*
 * List-activity counterpart of the live base activity, without the live behaviour. The shared
 * MenuItemVisibility and ActivityUtils helpers build the menu, set item visibility, handle
 * selections and process activity results.
 */
package com.garrovik;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.ui.MenuItemVisibility;
import com.garrovik.util.ActivityUtils;

/**
 * Base of the list screens: as SherlockBaseLiveActivity, on a list activity.
 */
public class BaseStravaListActivity extends SherlockListActivity implements StravaAppHolder {

    @Override
    public StravaApplication getStravaApp() {
        // The cast holds only while the manifest names a StravaApplication as the application
        // class.
        return (StravaApplication) getApplication();
    }

    public void trackEvent(final TrackingEvent event) {
        AnalyticsManager.trackEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The main menu comes from the shared helper, so list screens show the same items as other
        // screens.
        return MenuItemVisibility.inflateMainMenu(this, menu, getSupportMenuInflater());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return MenuItemVisibility.updateMenuVisibility(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Falls back to the superclass only when the shared handler did not consume the item.
        return MenuItemVisibility.handleMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared handler runs after super, for every request code.
        ActivityUtils.handleActivityResult(this, requestCode, resultCode, data);
    }
}
