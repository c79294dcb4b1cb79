package com.garrovik;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class MarketRateClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    MarketRateClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        String appName = this.settingsActivity.athlete.isOnAndroidRunPlan() ? "com.garrovik.run" : "com.garrovik";
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appName));
        try {
            this.settingsActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on this device can open the store listing.
        }
        return true;
    }
}
