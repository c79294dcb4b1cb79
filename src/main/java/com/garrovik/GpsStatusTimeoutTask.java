package com.garrovik;

import com.garrovik.util.AppLog;

class GpsStatusTimeoutTask implements Runnable {
    final NewRideActivity rideActivity;

    GpsStatusTimeoutTask(NewRideActivity rideActivity) {
        this.rideActivity = rideActivity;
    }

    @Override
    public void run() {
        // If by the time we get here we haven't seen a GPS signal, transition
        // to the generic "not found" state.
        AppLog.verbose("NewRideActivity",
                "Going from initial GPS Timer to GPSListener (count#)");
        // Runs once when the initial GPS timer ends. Without a fix at that point, the state moves
        // to SIGNAL_NOT_FOUND.
        if (rideActivity.locationHelper.isLocationStale()) {
            rideActivity.setGpsState(GpsState.SIGNAL_NOT_FOUND);
        }

        // Transition to just checking GPS status.
        rideActivity.gpsFixTimeout = -1;
        // After -1 marks the timer as finished, further GPS status changes arrive through
        // gpsStatusListener.
        rideActivity.locationHelper.getLocationManager().addGpsStatusListener(
                rideActivity.gpsStatusListener);
    }
}
