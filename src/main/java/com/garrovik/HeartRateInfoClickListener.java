/*
 * Opens HeartRateInformationActivity from its preference, building the intent on the application
 * context. It returns true, so the click counts as handled and no default preference action
 * follows.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

class HeartRateInfoClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    HeartRateInfoClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.settingsActivity.getApplicationContext(), HeartRateInformationActivity.class);
        this.settingsActivity.startActivity(intent);
        return true;
    }
}
