package com.garrovik;

import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class GlossaryClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    GlossaryClickListener(SettingsActivity paramSettingsActivity) {
        this.settingsActivity = paramSettingsActivity;
    }

    /**
     * Only tracks the screen; returning false lets the preference carry on with its default click
     * handling.
     */
    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.trackScreen(TrackingEvent.GLOSSARY);
        return false;
    }
}
