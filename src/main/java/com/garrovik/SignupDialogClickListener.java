/*
 * Starts signup from the challenges dialog with a boolean extra, extra_go_challenges, set to true.
 * The dialog button that was pressed is not checked.
 */
package com.garrovik;

import android.content.DialogInterface;
import android.content.Intent;

class SignupDialogClickListener implements DialogInterface.OnClickListener {

    final ChallengeClickListener parent;

    SignupDialogClickListener(ChallengeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent signup = new Intent(parent.view.activity, SignupActivity.class);
        signup.putExtra("extra_go_challenges", true);
        parent.view.activity.startActivity(signup);
    }
}
