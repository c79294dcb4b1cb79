/*
 * Clears the fragment's selected activity when a dialog is cancelled.
 */
package com.garrovik.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ActivitiesListFragment fragment;

    DialogCancelListener(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Writing -1 replaces any activity id stored earlier, such as the one set by
        // ConfirmDeleteListener.
        fragment.selectedActivityId = -1;
    }
}
