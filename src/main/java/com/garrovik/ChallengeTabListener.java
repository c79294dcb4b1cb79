/*
 * Switches between the two leaderboard views of the challenge screen when a tab is checked.
 */
package com.garrovik;

import android.view.View;
import android.widget.RadioButton;

import com.garrovik.ui.StravaTabGroup;
import com.garrovik.ui.TabGroupListener;

/**
 * Tab 0 shows the overall leaderboard, tab 1 the following leaderboard.
 */
class ChallengeTabListener implements TabGroupListener {

    final ChallengeIndividualActivity activity;

    ChallengeTabListener(ChallengeIndividualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChecked(StravaTabGroup tabGroup, RadioButton tabView, int index) {
        // Index 1 shows the following view and hides the overall one; any other index, such as 0,
        // does the reverse. Exactly one of the two views is visible after each check.
        boolean following = index == 1;
        activity.overallLeaderboardView.setVisibility(following ? View.GONE : View.VISIBLE);
        activity.followingLeaderboardView.setVisibility(following ? View.VISIBLE : View.GONE);
    }
}
