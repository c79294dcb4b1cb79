/*
 * Handles the buttons of the abandoned-ride prompt, using the activity's abandonedRide field as
 * shared state. The positive button passes the ride on to the share prompt and returns at once.
 * The negative button deletes the ride by its guid, and any other button leaves it as it is. After
 * either of those two cases, the listener asks the activity service for another abandoned activity
 * and, if one is found, stores its ride and schedules a UI update.
 */
package com.garrovik;

import android.content.DialogInterface;

import com.garrovik.data.ActiveActivity;
import com.garrovik.util.AppLog;

class AbandonedRideDialogListener implements DialogInterface.OnClickListener {
    final NewRideActivity activity;

    AbandonedRideDialogListener(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppLog.verbose("NewRideActivity", "Abandoned ride button clicked:" + i);
        // When no abandoned ride is held, every button is ignored.
        if (activity.abandonedRide != null) {
            ActiveActivity abandoned;
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    AppLog.verbose("NewRideActivity", "Saving the abandoned ride");
                    // Saving continues in the share prompt, so the search for further abandoned rides is
                    // skipped.
                    activity.showDialog(NewRideActivity.SHARE_PROMPT_DIALOG);
                    return;
                case DialogInterface.BUTTON_NEGATIVE:
                    AppLog.verbose("NewRideActivity", "Discarding the abandoned ride: " + activity.abandonedRide);
                    activity.deleteActivity(activity.abandonedRide.getGuid());
                    break;
            }
            // This point is reached after the negative button or any other button. activityService
            // is dereferenced here, so the service must still be bound.
            abandoned = activity.activityService.findAbandonedActivity();
            AppLog.verbose("NewRideActivity", "Searching for more abandoned rides...");
            if (abandoned != null) {
                // The field takes the found record's ride, which may itself be null. Only a
                // non-null ride leads to a UI update.
                activity.abandonedRide = abandoned.getActivity();
                AppLog.verbose("NewRideActivity", "Abandoned ride found: " + activity.abandonedRide);

                if (activity.abandonedRide == null)
                    AppLog.error("NewRideActivity", "Abandonded Ride is null");
                else
                    activity.scheduleUiUpdate();
            }
        }
    }
}
