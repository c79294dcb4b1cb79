package com.garrovik;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garrovik.analytics.TrackingEvent;

class RateAppPositiveListener implements DialogInterface.OnClickListener {

    final SettingsRateAppPreferenceListener owner;

    RateAppPositiveListener(SettingsRateAppPreferenceListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Logs the same event as opening the dialog, then updates the user's rating prompt before
        // opening the store.
        owner.activity.trackScreen(TrackingEvent.SETTINGS_RATE_THE_APP);
        owner.activity.getStravaApp().getUser().promptToRateOrRate();
        // The store listing is looked up by this app's own package name.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + owner.activity.getApplicationContext().getPackageName()));
        try {
            owner.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on this device can open the store listing.
        }
    }
}
