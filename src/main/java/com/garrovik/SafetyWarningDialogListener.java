package com.garrovik;

import android.content.DialogInterface;

class SafetyWarningDialogListener implements DialogInterface.OnClickListener {
    final NewRideActivity activity;

    SafetyWarningDialogListener(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only the positive button acknowledges the warning, both on the warning and
                // through the athlete manager, and then starts the ride.
                activity.safetyWarning.acknowledge();
                activity.getStravaApp().getUser().acceptSafetyWarning();
                activity.startRide();
                break;
            default:
                break;
        }
    }
}
