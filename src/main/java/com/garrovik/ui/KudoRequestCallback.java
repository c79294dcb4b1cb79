/*
 * Handles the result of a kudo request for one activity. On error, it lets the
 * DialogGatewayListener base handle the failure first. It then decrements the activity's kudo
 * count in the repository and restarts the feed loader, so the list shows the rolled-back count.
 * The dialog panel comes from the hosting activity only when that activity is a DialogActivity.
 */
package com.garrovik.ui;

import android.os.Bundle;

import com.garrovik.DialogActivity;
import com.garrovik.data.Activity;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.VoidResult;
import com.garrovik.util.AppLog;

/** Callback to revert kudo if persistence errors. */
class KudoRequestCallback extends DialogGatewayListener<VoidResult> {
    final ActivitiesListFragment fragment;
    final Activity activity;

    KudoRequestCallback(ActivitiesListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onError(Bundle resultData) {
        // Base handling runs before the local count is rolled back.
        super.onError(resultData);

        AppLog.verbose("ActivitiesListFragment", "Unable to put kudo, reverting to previous count.");
        fragment.getStravaApp().getRepository().decrementActivitySummaryKudoCount(activity.getActivityId());
        fragment.restartFeedLoader();
    }

    @Override
    protected DialogPanel getDialogPanel() {
        // Returns null when the host is not a DialogActivity, and also when the fragment has no
        // activity.
        return fragment.getActivity() instanceof DialogActivity ? ((DialogActivity) fragment.getActivity()).getDialogPanel() : null;
    }
}
