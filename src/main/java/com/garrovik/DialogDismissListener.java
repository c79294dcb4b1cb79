/*
 * Closes the dialog given at construction when the button it is attached to is tapped, and does
 * nothing else.
 */
package com.garrovik;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the joined dialog.
 */
class DialogDismissListener implements View.OnClickListener {

    final ChallengeIndividualActivity activity;
    final Dialog dialog;

    DialogDismissListener(ChallengeIndividualActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
