package com.garrovik;

import android.view.View;

/**
 * Shows the link to the challenge's details once the summary is settled.
 */
class ShowViewRunnable implements Runnable {

    final ChallengeIndividualActivity activity;

    ShowViewRunnable(ChallengeIndividualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.viewDetailsButton.setVisibility(View.VISIBLE);
    }
}
