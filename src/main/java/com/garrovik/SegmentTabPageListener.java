/*
 * Keeps the three tab buttons in step with the pager: on each page change it unselects the tab it
 * last selected, then selects the button for the new position and remembers it.
 */
package com.garrovik;

import android.view.View;

class SegmentTabPageListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener
{
    private View selectedTab;
    final SegmentActivity activity;

    SegmentTabPageListener(SegmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position)
    {
        // Before the first page change no tab is remembered yet, so the summary button is the one
        // cleared.
        if (selectedTab == null)
        {
            activity.summaryButton.setSelected(false);
        }
        else
        {
            selectedTab.setSelected(false);
        }
        switch (position)
        {
            case 0:
                activity.summaryButton.setSelected(true);
                selectedTab = activity.summaryButton;
                break;
            case 1:
                activity.effortsButton.setSelected(true);
                selectedTab = activity.effortsButton;
                break;
            case 2:
                activity.leaderboardButton.setSelected(true);
                selectedTab = activity.leaderboardButton;
                break;
            default:
                // An unknown position leaves no tab selected, while selectedTab still points at
                // the previous button.
                break;
        }
    }
}
