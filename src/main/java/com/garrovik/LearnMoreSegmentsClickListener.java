/*
 * Opens LearnMoreAboutSegmentsActivity when its preference is clicked, with an intent built on the
 * application context. It returns true to report the click as handled.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

class LearnMoreSegmentsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    LearnMoreSegmentsClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.settingsActivity.getApplicationContext(), LearnMoreAboutSegmentsActivity.class);
        this.settingsActivity.startActivity(intent);
        return true;
    }
}
