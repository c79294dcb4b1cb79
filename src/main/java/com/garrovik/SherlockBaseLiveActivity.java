package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.ui.MenuItemVisibility;
import com.garrovik.util.ActivityUtils;

import java.util.Map;

/**
 * Base of the app's screens: application access, analytics, the shared main menu, Up and the
 * logout result passed back down the stack.
 */
public class SherlockBaseLiveActivity extends SherlockFragmentActivity implements StravaAppHolder {

    @Override
    public StravaApplication getStravaApp() {
        return (StravaApplication) getApplication();
    }

    public void trackEvent(final TrackingEvent event) {
        AnalyticsManager.trackEvent(event);
    }

    public void trackEvent(final TrackingEvent event, final Map<PropertyKey, String> params) {
        AnalyticsManager.trackEventWithProperties(event, params);
    }

    /** Click handler for a layout's back button. */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return MenuItemVisibility.inflateMainMenu(this, menu, getSupportMenuInflater());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return MenuItemVisibility.updateMenuVisibility(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return MenuItemVisibility.handleMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fragment's request (index in the upper bits) is handled by the fragment itself.
        if ((requestCode >> 16) == 0) {
            ActivityUtils.handleActivityResult(this, requestCode, resultCode, data);
        }
    }
}
