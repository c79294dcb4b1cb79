/*
 * Handles a tap on the resume choice of the chair-ride prompt: it logs the resume event, hides the
 * prompt, then resumes recording.
 */
package com.garrovik;

import android.view.View;

import com.garrovik.analytics.TrackingEvent;

class ChairRideResumeListener implements View.OnClickListener {
    final NewRideActivity rideActivity;

    ChairRideResumeListener(NewRideActivity rideActivity) {
        this.rideActivity = rideActivity;
    }

    @Override
    public void onClick(View v) {
        rideActivity.trackEvent(TrackingEvent.CHAIR_RIDE_RESUME);
        rideActivity.hideChairRidePrompt();
        rideActivity.resumeRecording();
    }
}
