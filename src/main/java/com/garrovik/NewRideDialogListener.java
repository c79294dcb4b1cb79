/*
 * Forwards the new-ride dialog's start, finish, pause, resume, lock and unlock callbacks to the
 * ride screen, with lock and unlock setting its record-lock flag.
 */
package com.garrovik;

import com.garrovik.ui.NewRideListener;

class NewRideDialogListener implements NewRideListener {
    final NewRideActivity rideActivity;

    NewRideDialogListener(NewRideActivity rideActivity) {
        this.rideActivity = rideActivity;
    }

    @Override
    public void onStartRecording() {
        // Starting goes through the same handler as the record button.
        rideActivity.onRecordButtonClick();
    }

    @Override
    public void onFinishRecording() {
        rideActivity.finishRide();
        // Finishing also clears the stored lock, after finishRide has run.
        rideActivity.setRecordLocked(false);
    }

    @Override
    public void onPauseRecording() {
        rideActivity.pauseRecording();
    }

    @Override
    public void onResumeRecording() {
        rideActivity.resumeRecording();
    }

    @Override
    public void onLockRecording() {
        rideActivity.setRecordLocked(true);
    }

    @Override
    public void onUnlockRecording() {
        rideActivity.setRecordLocked(false);
    }
}
