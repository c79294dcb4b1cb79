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
        // Reopens the same abandoned-ride prompt, dialog 2, that is shown when the service
        // connects.
        activity.showDialog(2);
    }
}
