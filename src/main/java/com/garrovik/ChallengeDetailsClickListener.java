/*
 * Forwards a tap on the header of a started challenge to the challenge screen's onViewDetails,
 * passing the tapped view along unchanged.
 */
package com.garrovik;

import android.view.View;

/**
 * Opens the challenge's details and terms from the header of a started challenge.
 */
class ChallengeDetailsClickListener implements View.OnClickListener {

    final ChallengeIndividualActivity activity;

    ChallengeDetailsClickListener(ChallengeIndividualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onViewDetails(v);
    }
}
