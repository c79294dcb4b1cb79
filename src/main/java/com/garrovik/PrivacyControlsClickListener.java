/*
 * Shows the bundled privacy controls HTML page in HTMLViewActivity. The title resource id goes
 * under "title" and the asset URL under "URL".
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;
import com.garrovik.util.FileUtils;

class PrivacyControlsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    PrivacyControlsClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.settingsActivity.getApplicationContext(), HTMLViewActivity.class);
        intent.putExtra("title", R.string.info_privacy_controls);
        intent.putExtra("URL", FileUtils.getHtmlAssetUrl(this.settingsActivity.getResources(), "privacy_controls.html"));
        this.settingsActivity.startActivity(intent);
        // The privacy screen view is recorded only after startActivity returns.
        this.settingsActivity.trackScreen(TrackingEvent.SETTINGS_PRIVACY);
        // True marks the click as handled.
        return true;
    }
}
