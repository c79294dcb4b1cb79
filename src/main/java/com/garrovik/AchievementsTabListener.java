/*
 * Positions map one to one: checking tab 2 shows the flipper's third child, so the tabs and the
 * flipper's children must be declared in the same order.
 */
package com.garrovik;

import android.widget.RadioButton;

import com.garrovik.ui.StravaTabGroup;
import com.garrovik.ui.TabGroupListener;

/**
 * Listener to monitor the current tab and show the matching child view.
 */
class AchievementsTabListener implements TabGroupListener {

    final ActivityAchievementsSegmentsFragment fragment;

    AchievementsTabListener(final ActivityAchievementsSegmentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabChecked(
        final StravaTabGroup tabGroup, final RadioButton checkedTab, final int position)
    {
        fragment.viewFlipper.setDisplayedChild(position);
    }
}
