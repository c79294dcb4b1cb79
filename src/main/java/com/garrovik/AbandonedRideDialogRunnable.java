package com.garrovik;

import com.garrovik.util.AppLog;

class AbandonedRideDialogRunnable implements Runnable {
    final NewRideActivity activity;

    AbandonedRideDialogRunnable(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.verbose("NewRideActivity", "Showing abandoned ride dialog again");
        // Reopens the same abandoned-ride prompt that is shown when the service
        // connects.
        activity.showDialog(NewRideActivity.ABANDONED_RIDE_DIALOG);
    }
}
