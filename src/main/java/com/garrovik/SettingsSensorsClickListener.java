/*
 * Records the sensors settings screen and returns false. The preference keeps its default click
 * handling.
 */
package com.garrovik;

import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class SettingsSensorsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    SettingsSensorsClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.trackScreen(TrackingEvent.SETTINGS_SENSORS);
        return false;
    }
}
