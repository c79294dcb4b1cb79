/*
 * Shared click handler for participant rows. The row's tag carries the athlete id, which goes as
 * an extra into an intent for the application's home activity.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.util.AppLog;

/**
 * Opens the profile of the athlete whose id is the tapped row's tag.
 */
class ChallengeParticipantClickListener implements View.OnClickListener {

    final ChallengeIndividualActivity activity;

    ChallengeParticipantClickListener(ChallengeIndividualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            // A row without a tag is only logged, and the tap does nothing else.
            AppLog.warn("ChallengeIndividualActivity", "No tag set on a row with a click listener");
        } else {
            Intent intent = new Intent(activity, activity.getStravaApp().getHomeActivityClass());
            // The tag must hold an Integer; the cast makes the extra an int.
            intent.putExtra("athleteId", (Integer) v.getTag());
            activity.startActivity(intent);
        }
    }
}
