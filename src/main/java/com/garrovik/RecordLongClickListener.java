/*
 * A long press on its view switches the ride screen to the metric override, vibrates the device
 * for 1000 ms as feedback, and returns true so the press is consumed.
 */
package com.garrovik;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

class RecordLongClickListener implements View.OnLongClickListener {
    final NewRideActivity rideActivity;

    RecordLongClickListener(NewRideActivity rideActivity) {
        this.rideActivity = rideActivity;
    }

    @Override
    public boolean onLongClick(View v) {
        rideActivity.useMetricOverride(true);
        final Vibrator vibrator = (Vibrator) rideActivity
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
        return true;
    }
}
