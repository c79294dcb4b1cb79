/*
 * Moves the feed pager to the page matching the checked tab. Passing false turns off smooth
 * scrolling, so the page switches at once; FeedPageChangeListener handles the reverse direction.
 */
package com.garrovik;

import android.widget.RadioButton;

import com.garrovik.ui.StravaTabGroup;
import com.garrovik.ui.TabGroupListener;

class FeedTabListener implements TabGroupListener {
    final FeedActivity activity;

    FeedTabListener(final FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChecked(
        final StravaTabGroup tabGroup, final RadioButton checkedTab, final int position)
    {
        activity.pager.setCurrentItem(position, false);
    }
}
