/*
 * Opens the bundled privacy enhanced mode HTML page in HTMLViewActivity, passing its title
 * resource id and asset URL. It records no screen view, and it builds the intent from the settings
 * activity itself rather than the application context. Returns true as handled.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

import com.garrovik.run.R;
import com.garrovik.util.FileUtils;

class PrivacyEnhancedModeClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    PrivacyEnhancedModeClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.settingsActivity, HTMLViewActivity.class);
        intent.putExtra("title", R.string.preference_global_privacy_more_html_view_title);
        intent.putExtra("URL", FileUtils.getHtmlAssetUrl(this.settingsActivity.getResources(), "privacy_enhanced_mode.html"));
        this.settingsActivity.startActivity(intent);
        return true;
    }
}
