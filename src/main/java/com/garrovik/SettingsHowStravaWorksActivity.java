/*
 * Static information screen. onCreate shows a fixed layout and sets the action bar title, each
 * resume logs an analytics event, and the options menu stays empty.
 */
package com.garrovik;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;

public class SettingsHowStravaWorksActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_how_strava_works);
        getSupportActionBar().setTitle(R.string.settings_how_strava_works_title);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        trackEvent(TrackingEvent.SETTINGS_HOW_STRAVA_WORKS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without calling super, so the menu shows and none of BaseActivity's items
        // are added.
        return true;
    }
}
