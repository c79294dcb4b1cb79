/*
 * Reacts to a page change in the feed pager by checking the matching tab and logging a tracking
 * event for that page. The clubs tab group is used when the activity has clubs, and the feed tab
 * group otherwise; FeedTabListener drives the opposite direction.
 */
package com.garrovik;

import android.support.v4.view.ViewPager;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.util.AppLog;

class FeedPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final FeedActivity activity;

    FeedPageChangeListener(final FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        if (activity.hasClubs()) {
            activity.clubsTabs.setCheckedTab(position);
        } else {
            activity.feedTabs.setCheckedTab(position);
        }

        // Positions 0, 1 and 2 map to the following, me and club events; any other position is
        // only logged.
        switch (position) {
        case 0:
            activity.trackEvent(TrackingEvent.ACTIVITIES_FOLLOWING);
            break;
        case 1:
            activity.trackEvent(TrackingEvent.ACTIVITIES_ME);
            break;
        case 2:
            activity.trackEvent(TrackingEvent.ACTIVITIES_CLUB);
            break;
        default:
            AppLog.verbose("FeedActivity", "Invalid tab tracked. Position: " + position);
        }
    }
}
