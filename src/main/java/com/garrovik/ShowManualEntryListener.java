package com.garrovik;

import android.view.View;

class ShowManualEntryListener implements View.OnClickListener {
    final NewRideActivity rideActivity;

    ShowManualEntryListener(NewRideActivity rideActivity) {
        this.rideActivity = rideActivity;
    }

    @Override
    public void onClick(View view) {
        // Opens the dialog NewRideActivity manages under id 4.
        rideActivity.showDialog(4);
    }
}
