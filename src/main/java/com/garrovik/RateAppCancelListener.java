/*
 * When the rate-the-app dialog is cancelled, records the same dismiss tracking event that the
 * negative button sends, so both ways of declining count alike.
 */
package com.garrovik;

import android.content.DialogInterface;

import com.garrovik.analytics.TrackingEvent;

class RateAppCancelListener implements DialogInterface.OnCancelListener {

    final SettingsRateAppPreferenceListener owner;

    RateAppCancelListener(SettingsRateAppPreferenceListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.activity.trackScreen(TrackingEvent.SETTINGS_RATE_THE_APP_DISMISS);
    }
}
