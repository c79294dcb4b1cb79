package com.garrovik;

import com.garrovik.ui.NewRideListener;

class NewRideDialogListener implements NewRideListener {
    final NewRideActivity rideActivity;

    NewRideDialogListener(NewRideActivity rideActivity) {
        this.rideActivity = rideActivity;
    }

    @Override
    public void onRideStart() {
        rideActivity.startRide();
    }

    @Override
    public void onRideFinish() {
        rideActivity.finishRide();
        // Finishing also turns auto-pause off, after finishRide has run.
        rideActivity.setAutoPauseState(false);
    }

    @Override
    public void onRidePause() {
        rideActivity.pauseRide();
    }

    @Override
    public void onRideResume() {
        rideActivity.resumeRide();
    }

    @Override
    public void onEnableAutoPause() {
        rideActivity.setAutoPauseState(true);
    }

    @Override
    public void onDisableAutoPause() {
        rideActivity.setAutoPauseState(false);
    }
}
