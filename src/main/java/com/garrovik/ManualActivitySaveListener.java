/*
 * Builds an unsynced, finished, manual activity from the values entered in the manual entry dialog
 * and saves it to the database through the app gateway. It then opens the activity tab with an
 * extra set to list the user's own activities.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.UnsyncedActivity;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

class ManualActivitySaveListener implements DialogItemListener {
    final NewRideActivity rideActivity;

    ManualActivitySaveListener(NewRideActivity rideActivity) {
        this.rideActivity = rideActivity;
    }

    @Override
    public void onItemSelected(SaveActivityDialog dialog) {
        // Any SaveActivityDialog that is not a ManualActivityDialog would throw a
        // ClassCastException here.
        ManualActivityDialog manualEntryDialog = (ManualActivityDialog) dialog;
        UnsyncedActivity activity = new UnsyncedActivity();
        activity.setName(manualEntryDialog.getName());
        activity.setType(manualEntryDialog.getTypeKey());
        activity.setGear(manualEntryDialog.getSelectedGearId());
        activity.setIsPrivate(manualEntryDialog.isPrivate());
        activity.setShouldFacebookShare(manualEntryDialog.isFacebookShare());
        activity.setStartTimestamp(manualEntryDialog.getStartTimestamp());
        activity.setElapsedTime(manualEntryDialog.getElapsedTime());
        activity.setDistance(manualEntryDialog.getDistance());
        activity.setIsManualActivity(true);
        activity.setFinished();
        rideActivity.getStravaApp().getGateway()
                .saveUnsyncedActivityToDB(activity);
        // The share save is tracked only when Facebook sharing was chosen, and only after the save
        // call has been made.
        if (manualEntryDialog.isFacebookShare()) {
            rideActivity.trackShareSave();
        }

        Bundle args = new Bundle();
        args.putBoolean("showUsersActivities", true);
        NavigationUtils.launchTabWithExtras(NavTab.ACTIVITY,
                rideActivity.getStravaApp(), rideActivity, args);
    }

    /**
     * Deselection does nothing here.
     */
    @Override
    public void onItemDeselected(SaveActivityDialog dialog) {
    }
}
