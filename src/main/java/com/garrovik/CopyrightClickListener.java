package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class CopyrightClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    CopyrightClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.settingsActivity.getApplicationContext(), CopyrightInformationActivity.class);
        this.settingsActivity.trackScreen(TrackingEvent.SETTINGS_LEGAL_COPYRIGHT);
        this.settingsActivity.startActivity(intent);
        return true;
    }
}
