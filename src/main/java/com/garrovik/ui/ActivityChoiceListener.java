/*
 * Handles a click in a club list dialog: the clicked index picks a club from the fragment's clubs
 * array, selects it, then dismisses the dialog.
 */
package com.garrovik.ui;

import android.content.DialogInterface;

/** Selects the chosen club and dismisses the dialog. */
class ActivityChoiceListener implements DialogInterface.OnClickListener {
    final ActivitiesListFragment fragment;

    ActivityChoiceListener(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into fragment.clubs.
        fragment.selectClub(fragment.clubs[which].getId());
        dialog.dismiss();
    }
}
