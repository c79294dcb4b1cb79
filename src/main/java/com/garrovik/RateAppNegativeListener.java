/*
 * Records the rate-the-app dismiss tracking event when the dialog's negative button is pressed;
 * the cancel path records the same event.
 */
package com.garrovik;

import android.content.DialogInterface;

import com.garrovik.analytics.TrackingEvent;

class RateAppNegativeListener implements DialogInterface.OnClickListener {

    final SettingsRateAppPreferenceListener owner;

    RateAppNegativeListener(SettingsRateAppPreferenceListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.trackScreen(TrackingEvent.SETTINGS_RATE_THE_APP_DISMISS);
    }
}
