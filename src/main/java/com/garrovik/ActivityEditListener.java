/*
 * Applies edits from a save dialog to the activity held by ActivityActivity and sends the result
 * to the gateway. Selecting tracks the edit, then copies the name, type, gear, privacy and share
 * flags, plus start time, elapsed time and distance for manual activities. It then forces a
 * refresh, resets the load retry counter and puts the activity, with the response going to the
 * screen's receiver. Deselecting does nothing.
 */
package com.garrovik;

import com.garrovik.analytics.TrackingEvent;

class ActivityEditListener implements DialogItemListener {
    final ActivityActivity activity;

    ActivityEditListener(ActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDeselected(SaveActivityDialog dialog) {
    }

    @Override
    public void onItemSelected(SaveActivityDialog dialog) {
        this.activity.trackActivityEvent(TrackingEvent.ACTIVITY_EDIT);
        this.activity.activity.setName(dialog.getName());
        this.activity.activity.setType(dialog.getTypeKey());
        this.activity.activity.setGearId(dialog.getSelectedGearId());
        this.activity.activity.setIsPrivate(dialog.isPrivate());
        this.activity.activity.setShouldFacebookShare(dialog.isFacebookShare());
        if (this.activity.activity.isManualActivity()) {
            // The cast relies on a manual activity always being edited through a
            // ManualActivityDialog; any other dialog type throws ClassCastException here.
            ManualActivityDialog manualDialog = (ManualActivityDialog) dialog;
            this.activity.activity.setStartTimestamp(manualDialog.getStartTimestamp());
            this.activity.activity.setElapsedTime(manualDialog.getElapsedTime());
            this.activity.activity.setDistance(manualDialog.getDistance());
            this.activity.activity.setIsManualActivity(true);
        }
        this.activity.typeOverride = dialog.getTypeKey();
        this.activity.forceRefresh = true;
        // Resetting lets a later partial load back off from one second again instead of resuming
        // an old count.
        this.activity.activityCallback.resetRetryCount();
        this.activity.getStravaApp().getGateway().putActivity(this.activity.activity, this.activity.activityReceiver);
    }
}
