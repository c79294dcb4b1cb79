/*
 * Logs the privacy settings screen view and returns false. That way the preference's own default
 * click behaviour still takes place.
 */
package com.garrovik;

import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class SettingsPrivacyClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    SettingsPrivacyClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.trackScreen(TrackingEvent.SETTINGS_PRIVACY);
        return false;
    }
}
