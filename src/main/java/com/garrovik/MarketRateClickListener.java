/*
 * Opens the app's store listing through ActivityUtils.openStoreListing. The package name passed is
 * the run-plan one when the settings screen's athlete is on the Android run plan, otherwise the
 * base package.
 */
package com.garrovik;

import android.preference.Preference;

import com.garrovik.util.ActivityUtils;

class MarketRateClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    MarketRateClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        String appName = this.settingsActivity.athlete.isOnAndroidRunPlan() ? "com.garrovik.run" : "com.garrovik";
        ActivityUtils.openStoreListing(this.settingsActivity, appName);
        return true;
    }
}
