/*
 * Handles a tap on the discard choice of the chair-ride prompt: it logs the discard event, hides
 * the prompt, then discards the recording.
 */
package com.garrovik;

import android.view.View;

import com.garrovik.analytics.TrackingEvent;

class ChairRideDiscardListener implements View.OnClickListener {
    final NewRideActivity rideActivity;

    ChairRideDiscardListener(NewRideActivity rideActivity) {
        this.rideActivity = rideActivity;
    }

    @Override
    public void onClick(View v) {
        rideActivity.trackEvent(TrackingEvent.CHAIR_RIDE_DISCARD);
        rideActivity.hideChairRidePrompt();
        rideActivity.discardRecording();
    }
}
