/*
 * Applies the save dialog's result either to the abandoned ride held by the activity or to the
 * ride recording in the service. On selection, the dialog's name, type, gear, privacy and share
 * choice are copied to whichever one holds the ride; that ride is then ended and stored, or
 * stopped, and the feed of the user's activities opens. On deselection, a finished dialog discards
 * the live ride or shows the abandoned prompt again, while an unfinished dialog resumes recording.
 */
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
        // A non-null abandonedRide picks the target. That ride is ended and written through the
        // gateway as unsynced, and the service's ride is not touched.
        if (activity.abandonedRide != null) {
            activity.abandonedRide.setName(dialog.getName());
            activity.abandonedRide.setType(dialog.getTypeKey());
            activity.abandonedRide.setGear(dialog.getSelectedGearId());
            activity.abandonedRide.setIsPrivate(dialog.isPrivate());
            activity.abandonedRide.setShouldFacebookShare(dialog.isFacebookShare());
            activity.abandonedRide.end();
            activity.getStravaApp().getGateway().saveUnsyncedActivityToDB(activity.abandonedRide);
        } else {
            activity.activityService.setName(dialog.getName());
            activity.activityService.setType(dialog.getTypeKey());
            activity.activityService.setGear(dialog.getSelectedGearId());
            activity.activityService.setPrivate(dialog.isPrivate());
            activity.activityService.setShareToFacebook(dialog.isFacebookShare());
            // The values are set before stopRide, so they are in place when the ride stops. The
            // map track is cleared only in this branch.
            activity.activityService.stopRide();
            activity.mapHelper.clearTrack();
        }

        // The share is tracked in both branches whenever the dialog has sharing checked.
        if (dialog.isFacebookShare()) {
            activity.trackShareSave();
        }

        Intent intent = new Intent(activity, FeedActivity.class);
        intent.putExtra("showUsersActivities", true);
        activity.startActivity(intent);
    }

    @Override
    public void onItemDeselected(SaveActivityDialog dialog) {
        if (dialog.isFinished()) {
            AppLog.verbose("NewRideActivity", "Save new ride activity is being discarded");
            // A discard needs a bound service and no abandoned ride. If either condition fails,
            // the abandoned prompt is shown again. The views are refreshed in both cases.
            if (activity.activityService != null && activity.abandonedRide == null) {
                activity.trackEvent(TrackingEvent.UPLOAD_DISCARD);
                activity.activityService.discardRide();
                activity.mapHelper.clearTrack();
                activity.stopStravaService();
            } else
                activity.showDialog(NewRideActivity.ABANDONED_RIDE_DIALOG);
            activity.refreshAllViews();
        } else {
            // A cancelled dialog neither saves nor discards anything. The ride resumes and the
            // record buttons are redrawn.
            AppLog.verbose("NewRideActivity", "Save new ride activity was cancelled, resuming ride");
            activity.resumeRecording();
            activity.updateRecordButtons();
        }
    }
}
