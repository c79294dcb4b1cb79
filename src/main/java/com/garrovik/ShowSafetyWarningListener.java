package com.garrovik;

import android.view.View;

class ShowSafetyWarningListener implements View.OnClickListener {
    final NewRideActivity rideActivity;

    ShowSafetyWarningListener(NewRideActivity rideActivity) {
        this.rideActivity = rideActivity;
    }

    @Override
    public void onClick(View view) {
        rideActivity.showDialog(NewRideActivity.SAFETY_WARNING_DIALOG);
    }
}
