/*
 * Only records the glossary screen view. Returning false leaves the click unhandled, so the
 * preference's own default click handling still runs.
 */
package com.garrovik;

import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class GlossaryClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    GlossaryClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.trackScreen(TrackingEvent.GLOSSARY);
        return false;
    }
}
