/*
 * Shows the bundled best efforts glossary page. It records the screen view, then starts
 * HTMLViewActivity with a title and an asset URL, which FileUtils.getHtmlAssetUrl builds from the
 * HTML file name.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;
import com.garrovik.util.FileUtils;

class GlossaryBestEffortsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    GlossaryBestEffortsClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.settingsActivity.trackScreen(TrackingEvent.GLOSSARY_BEST_EFFORTS);
        Intent intent = new Intent(this.settingsActivity.getApplicationContext(), HTMLViewActivity.class);
        // The "title" extra holds the int resource id, not resolved text.
        intent.putExtra("title", R.string.preference_glossary_best_efforts_title);
        intent.putExtra("URL", FileUtils.getHtmlAssetUrl(this.settingsActivity.getResources(), "glossary_best_efforts.html"));
        this.settingsActivity.startActivity(intent);
        // True marks the click as handled, so no default preference action runs.
        return true;
    }
}
