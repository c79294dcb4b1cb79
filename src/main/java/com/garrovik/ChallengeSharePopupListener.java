/*
 * Share button of the joined dialog. It dismisses the dialog first, then builds a share intent for
 * the screen's current challenge and wraps it in a chooser titled with the share menu label.
 */
package com.garrovik;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;

/**
 * The joined dialog's share button: closes the dialog and offers to share the joined challenge.
 */
class ChallengeSharePopupListener implements View.OnClickListener {

    final ChallengeIndividualActivity activity;
    final Dialog dialog;

    ChallengeSharePopupListener(ChallengeIndividualActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = ActivityUtils.createShareChallengeIntent(activity.getResources(), activity.challenge, true);
        // A chooser asks the user to pick the app each time, rather than using a default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_share)));
    }
}
