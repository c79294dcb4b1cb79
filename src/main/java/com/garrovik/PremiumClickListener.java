/*
 * Starts PremiumActivity when the preference is clicked, using the settings activity itself as the
 * intent context. It returns true to report the click as handled.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

class PremiumClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    PremiumClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.startActivity(new Intent(this.settingsActivity, PremiumActivity.class));
        return true;
    }
}
