/*
 * Tracks the how-it-works settings screen, then opens SettingsHowStravaWorksActivity with an
 * intent built on the application context. It returns true, so the preference treats the click as
 * handled and skips any default action.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class SettingsHowStravaWorksClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    SettingsHowStravaWorksClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.trackScreen(TrackingEvent.SETTINGS_HOW_STRAVA_WORKS);
        Intent intent = new Intent(this.settingsActivity.getApplicationContext(), SettingsHowStravaWorksActivity.class);
        this.settingsActivity.startActivity(intent);
        return true;
    }
}
