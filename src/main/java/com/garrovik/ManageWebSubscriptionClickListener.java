/*
 * Settings preference click handler. It opens the web subscription management page, read from the
 * string resources, with an ACTION_VIEW intent.
 */
package com.garrovik;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.garrovik.run.R;

/**
 * A subscription bought on the web is managed on the web site, opened in the browser.
 */
class ManageWebSubscriptionClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    ManageWebSubscriptionClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(this.settingsActivity.getString(R.string.preferences_subscription_manage_web_url)));
        this.settingsActivity.startActivity(intent);
        // Returning true marks the click as handled, so the preference runs no default action of
        // its own.
        return true;
    }
}
