/*
 * Shows a fixed about screen from a layout resource with its own action bar title, and logs a
 * tracking event each time it resumes.
 */
package com.garrovik;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;

public class SettingsAboutStravaActivity extends UpEnabledActivity{
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.settings_about_strava);

            getSupportActionBar().setTitle(R.string.settings_about_strava_title);
    }

    @Override
    protected void onResume() {
         super.onResume();
         trackEvent(TrackingEvent.SETTINGS_ABOUT_STRAVA);      
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Adds no items and returns true, which tells the framework the menu should still be
    	// displayed.
    	return true;
    }
}
