/*
 * Shows the rate-the-app dialog when the preference is clicked, tracking the rate event as it
 * opens. Its three listeners hold this object and reach the settings activity through it. The
 * positive button tracks again and opens the store, while the negative button and cancelling both
 * track a dismiss.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;

/**
 * Add a click event to the rate the app preference
 */
class SettingsRateAppPreferenceListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;

    SettingsRateAppPreferenceListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.trackScreen(TrackingEvent.SETTINGS_RATE_THE_APP);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.settings_about_rate_dialog_heading)
                        .setMessage(R.string.settings_about_rate_dialog_message)
                        .setPositiveButton(R.string.settings_about_rate_dialog_heading, new RateAppPositiveListener(this))
                        .setNegativeButton(R.string.settings_about_rate_dialog_negative, new RateAppNegativeListener(this))
                        .setCancelable(true)
                        .setOnCancelListener(new RateAppCancelListener(this));
        builder.create().show();
        return true;
    }
}
