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
                // Only the positive button acknowledges the warning, through the athlete
                // manager; the record button then gets its own handler back and starts the ride.
                activity.getStravaApp().getUser().acceptSafetyWarning();
                activity.recordButtons.clickRecordButton();
                break;
            default:
                break;
        }
    }
}
