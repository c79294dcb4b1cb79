/*
 * Tracks the email notifications settings screen and returns false. The click stays unhandled, so
 * the preference's default click handling proceeds.
 */
package com.garrovik;

import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class SettingsEmailNotificationsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    SettingsEmailNotificationsClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.trackScreen(TrackingEvent.SETTINGS_EMAILNOTIFICATIONS);
        return false;
    }
}
