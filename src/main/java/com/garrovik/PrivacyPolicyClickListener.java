/*
 * Opens the bundled privacy policy HTML page. It prepares an intent with a title resource id and
 * an asset URL, tracks the legal privacy policy screen, then starts HTMLViewActivity.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;
import com.garrovik.util.FileUtils;

class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    PrivacyPolicyClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.settingsActivity.getApplicationContext(), HTMLViewActivity.class);
        intent.putExtra("title", R.string.preferences_legal_about_privacy_policy);
        intent.putExtra("URL", FileUtils.getHtmlAssetUrl(this.settingsActivity.getResources(), "privacy_policy.html"));
        // Tracking happens before startActivity, so the event is recorded even if the launch
        // throws.
        this.settingsActivity.trackScreen(TrackingEvent.SETTINGS_LEGAL_PRIVACYPOLICY);
        this.settingsActivity.startActivity(intent);
        // True reports the click as handled.
        return true;
    }
}
