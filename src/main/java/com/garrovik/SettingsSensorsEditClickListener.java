/*
 * Tracks the screen for editing sensors and returns false. This leaves the click for the
 * preference's default handling to complete.
 */
package com.garrovik;

import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class SettingsSensorsEditClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    SettingsSensorsEditClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.trackScreen(TrackingEvent.SETTINGS_SENSORS_EDIT);
        return false;
    }
}
