/*
 * Click handler for the other-sports toggle. It shows the hidden list and removes the toggle
 * itself, so it can be used only once.
 */
package com.garrovik;

import android.view.View;

/**
 * Expands the other sports' challenges and hides the toggle.
 */
class ChallengesToggleListener implements View.OnClickListener {

    final ChallengesActivity activity;

    ChallengesToggleListener(ChallengesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.otherSportsList.setVisibility(View.VISIBLE);
        activity.otherSportsView.setVisibility(View.GONE);
    }
}
