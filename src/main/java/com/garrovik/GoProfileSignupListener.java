package com.garrovik;

import android.content.Intent;
import android.view.View;

/**
 * Opens signup from the profile screen with a flag asking to return to the profile afterwards.
 */
class GoProfileSignupListener implements View.OnClickListener {
    final ProfileActivity activity;

    GoProfileSignupListener(ProfileActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // pop up the signup screen, but configure it to send
        // us right back to the profile when finished
        Intent intent = new Intent(activity, SignupActivity.class);
        // The key string must match the one the signup screen checks.
        intent.putExtra("extra_go_profile", true);
        activity.startActivity(intent);
    }
}
