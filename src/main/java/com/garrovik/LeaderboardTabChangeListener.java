/*
 * Keeps the leaderboard fragment's container switcher in step with its tab group: the checked
 * tab's position picks the child to display, so tab order must match child order.
 */
package com.garrovik;

import android.widget.RadioButton;

import com.garrovik.ui.StravaTabGroup;
import com.garrovik.ui.TabGroupListener;

class LeaderboardTabChangeListener implements TabGroupListener {

    final SegmentLeaderboardFragment fragment;

    LeaderboardTabChangeListener(SegmentLeaderboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabChecked(StravaTabGroup group, RadioButton checked, int pos) {
        fragment.containerSwitcher.setDisplayedChild(pos);
    }
}
