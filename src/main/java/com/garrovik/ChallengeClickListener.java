/*
 * Keeps challenges behind login. A logged-in user goes straight to the given intent. Anyone else
 * gets a dialog that offers signup, handled by SignupDialogClickListener, or dismissal.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.garrovik.run.R;

class ChallengeClickListener implements View.OnClickListener {

    final PendingChallengesListView view;
    final Intent intent;

    ChallengeClickListener(PendingChallengesListView view, Intent intent) {
        this.view = view;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        // The cast needs the view's activity to be a BaseStravaActivity; any other activity throws
        // ClassCastException here.
        if (!((BaseStravaActivity) view.activity).getStravaApp().isLoggedIn()) {
            new AlertDialog.Builder(view.activity)
                    .setTitle(R.string.challenges_dialog_title)
                    .setMessage(R.string.challenges_dialog_copy)
                    .setPositiveButton(R.string.challenges_dialog_signup_button,
                            new SignupDialogClickListener(this))
                    .setNegativeButton(R.string.challenges_dialog_dismiss_button, null)
                    .create()
                    .show();
        } else {
            view.activity.startActivity(intent);
        }
    }
}
