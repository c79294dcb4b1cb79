/*
 * Dialog button listener that stores the given activity's id as the fragment's selected activity,
 * then calls shareToFacebook(true) on the fragment.
 */
package com.garrovik.ui;

import android.content.DialogInterface;

import com.garrovik.data.Activity;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final ActivitiesListFragment fragment;
    final Activity activity;

    ConfirmDeleteListener(ActivitiesListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The id is set before the call and stays set afterwards. Which button was pressed is not
        // checked.
        fragment.selectedActivityId = activity.getActivityId();
        fragment.shareToFacebook(true);
    }
}
