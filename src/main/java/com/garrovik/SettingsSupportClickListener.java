/*
 * Opens SettingsSupportViewActivity from its preference without recording any screen event. It
 * builds the intent on the application context and returns true, so the click counts as handled.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

class SettingsSupportClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    SettingsSupportClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.settingsActivity.getApplicationContext(), SettingsSupportViewActivity.class);
        this.settingsActivity.startActivity(intent);
        return true;
    }
}
