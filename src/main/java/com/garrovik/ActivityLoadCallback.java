/*
 * Reacts to gateway loads of one activity for ActivityActivity and drives its progress spinner,
 * fragments and menus. Each delivered activity replaces the held one. If it is not yet at DETAIL
 * resource state, a reload is scheduled with growing delays, up to five times. The spinner stays
 * on until detail arrives or the retries run out. An API error with code "invalid" on field "id"
 * deletes the stored copy and closes the screen.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.APIErrors;
import com.garrovik.data.Activity;
import com.garrovik.data.ResourceState;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

class ActivityLoadCallback extends DialogGatewayListener<Activity> {
    final ActivityActivity activity;
    /**
     * Reloads scheduled since the last reset; capped at five and reset by resetRetryCount before
     * an edit is put.
     */
    private int retryCount = 0;

    ActivityLoadCallback(ActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onStart() {
        activity.setSupportProgressBarIndeterminateVisibility(true);
        // Fragments are redrawn with the already held activity so it stays shown while the load
        // runs.
        if (activity.activity != null) {
            activity.refreshAllFragments();
        }
    }

    @Override
    protected void onApiErrors(APIErrors.APIError[] errors) {
        for (APIErrors.APIError error : errors) {
            // Only the first matching error acts; finish closes the screen, so the base error
            // handling is skipped.
            if ("invalid".equals(error.getCode()) && "id".equals(error.getField())) {
                activity.gateway.deleteActivity(activity.activityId);
                activity.finish();
                return;
            }
        }
        super.onApiErrors(errors);
    }

    @Override
    protected void onError(Bundle errorBundle) {
        super.onError(errorBundle);
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    protected void onDataWithCacheFlag(Activity loadedActivity, boolean successfulLoad) {
        super.onDataWithCacheFlag(loadedActivity, successfulLoad);
        // Checked before the assignment so view tracking fires only for the first activity this
        // screen receives.
        boolean firstLoaded = activity.activity == null;
        activity.activity = loadedActivity;
        if (firstLoaded) {
            activity.trackActivityView();
            activity.trackCurrentPage();
        }
        activity.updateEditMenu();
        activity.refreshAllFragments();
        activity.refreshFragmentsAfterLoad();
        activity.updateShareMenu();
        if (loadedActivity.getResourceState() == ResourceState.DETAIL) {
            activity.forceRefresh = false;
            activity.setSupportProgressBarIndeterminateVisibility(false);
        } else if (retryCount < 5) {
            // Reload with exponential backoff until the detailed activity is available
            activity.handler.postDelayed(new DeferredActivityOpener(this), ((long) Math.pow(2.0d, (double) retryCount)) * 1000);
            retryCount++;
        } else {
            activity.setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return activity.getDialogPanel();
    }

    public void resetRetryCount() {
        this.retryCount = 0;
    }
}
