/*
 * When the rate-the-app dialog is accepted, it records the rate event, calls promptToRateOrRate on
 * the current user, then opens the store listing.
 */
package com.garrovik;

import android.content.DialogInterface;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.util.ActivityUtils;

class RateAppPositiveListener implements DialogInterface.OnClickListener {

    final SettingsRateAppPreferenceListener owner;

    RateAppPositiveListener(SettingsRateAppPreferenceListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.trackScreen(TrackingEvent.SETTINGS_RATE_THE_APP);
        owner.activity.getStravaApp().getUser().promptToRateOrRate();
        // The package name is taken from the application context, so the listing opened is the one
        // for the installed app.
        ActivityUtils.openStoreListing(owner.activity, owner.activity.getApplicationContext().getPackageName());
    }
}
