package com.garrovik;

import android.content.Intent;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.util.AppLog;

class SaveRideListener implements DialogItemListener {
    final NewRideActivity activity;

    SaveRideListener(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(SaveActivityDialog dialog) {
        // A pending abandoned ride is saved from its stored record; otherwise the live recording
        // in the service is ended.
        if (activity.abandonedRide != null) {
            activity.abandonedRide.setName(dialog.getName2());
            activity.abandonedRide.setType(dialog.getTypeKey());
            activity.abandonedRide.setGear(dialog.getSelectedGearId());
            activity.abandonedRide.setIsPrivate(dialog.isPrivate());
            activity.abandonedRide.setShouldFacebookShare(dialog.isFacebookShare());
            activity.abandonedRide.end();
            activity.getStravaApp().getGateway().saveUnsyncedActivityToDB(activity.abandonedRide);
        } else {
            activity.service.setName(dialog.getName2());
            activity.service.setType(dialog.getTypeKey());
            activity.service.setGear(dialog.getSelectedGearId());
            activity.service.setPrivate(dialog.isPrivate());
            activity.service.setShareFacebook(dialog.isFacebookShare());
            activity.service.end();
            activity.rideController.reset();
        }

        // The Facebook post happens in either branch.
        if (dialog.isFacebookShare()) {
            activity.postToFacebook();
        }

        Intent intent = new Intent(activity, FeedActivity.class);
        intent.putExtra("showUsersActivities", true);
        activity.startActivity(intent);
    }

    @Override
    public void onItemDeselected(SaveActivityDialog dialog) {
        // Finished means the user chose to discard; unfinished means the dialog was cancelled and
        // the ride resumes.
        if (dialog.isFinished()) {
            AppLog.verbose("NewRideActivity", "Save new ride activity is being discarded");
            // Only a live recording is discarded here. An abandoned ride, or a missing service,
            // goes through the discard dialog instead.
            if (activity.service != null && activity.abandonedRide == null) {
                activity.trackEvent(TrackingEvent.UPLOAD_DISCARD);
                activity.service.discard();
                activity.rideController.reset();
                activity.finishRide();
            } else
                activity.showDiscardDialog();
            activity.resetRide();
        } else {
            AppLog.verbose("NewRideActivity", "Save new ride activity was cancelled, resuming ride");
            activity.resumeRide();
            activity.bindRideState();
        }
    }
}
