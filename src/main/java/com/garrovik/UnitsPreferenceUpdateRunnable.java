/*
 * Refreshes settings summaries after the preference with the given key has changed.
 */
package com.garrovik;

import com.garrovik.run.R;

class UnitsPreferenceUpdateRunnable implements Runnable {
    final String key;
    final SettingsActivity settingsActivity;

    UnitsPreferenceUpdateRunnable(SettingsActivity settingsActivity, String key) {
        this.settingsActivity = settingsActivity;
        this.key = key;
    }

    public void run() {
        // A units change also rebuilds the audio update entries and refreshes that preference's
        // summary, so the audio choices follow the units. The changed key's own summary is
        // refreshed in every case.
        if (this.settingsActivity.getString(R.string.preference_units_of_measure_key).equals(this.key)) {
            this.settingsActivity.setAudioUpdateEntries();
            this.settingsActivity.setSummaryByKey(this.settingsActivity.getString(R.string.preferences_audio_update_key));
        }
        this.settingsActivity.setSummaryByKey(this.key);
    }
}
