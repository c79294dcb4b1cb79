/*
 * Records the about settings screen view and returns false. That leaves the click unhandled, so
 * the preference still performs its default click behaviour.
 */
package com.garrovik;

import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class SettingsAboutClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    SettingsAboutClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.trackScreen(TrackingEvent.SETTINGS_ABOUT);
        return false;
    }
}
