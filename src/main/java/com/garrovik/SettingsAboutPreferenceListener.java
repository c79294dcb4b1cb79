/*
 * Records the about tracking event and opens SettingsAboutStravaActivity when the preference is
 * clicked.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

/**
 * A listener for just the about strava button
 */
class SettingsAboutPreferenceListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;

    SettingsAboutPreferenceListener(SettingsActivity activity) {
        this.activity = activity;

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.trackScreen(TrackingEvent.SETTINGS_ABOUT_STRAVA);
        Intent intent = new Intent(activity, SettingsAboutStravaActivity.class);
        activity.startActivity(intent);
        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}
