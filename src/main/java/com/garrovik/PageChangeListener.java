/*
 * Records each newly selected page index in the activity. On the map page it starts map updates
 * and locks swiping; on any other page it stops them and restores swiping and the action bar. On
 * the stats page at index 1 it swaps the chronometer text for the GPS state text and gauge.
 */
package com.garrovik;

import android.view.View;

class PageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {
    final NewRideActivity activity;
    /**
     * Both runnables are created once, so each post reuses the same object.
     */
    private final Runnable selectedRunnable = new PageSelectedRunnable(this);
    private final Runnable deselectedRunnable = new PageDeselectedRunnable(this);

    PageChangeListener(NewRideActivity activity) {
        this.activity = activity;
    }

    // Called with the newly selected page index.
    @Override
    public void onPageSelected(int i) {
        activity.pagerIndex = i;

        if (i == activity.mapPageIndex) {
            // Map work is posted to the handler rather than run inline, so it happens after this
            // callback returns. While paging is off, leaving the map page needs setCurrentItem.
            activity.handler.post(selectedRunnable);
            activity.viewPager.setPagingEnabled(false);
        } else {
            activity.handler.post(deselectedRunnable);
            activity.viewPager.setPagingEnabled(true);
            activity.setActionBarVisible(true);
        }

        if (i == 1) {
            activity.gpsChronText.setVisibility(View.GONE);
            // The current gpsState is redrawn before its text and gauge are made visible.
            activity.updateGpsState(activity.gpsState, true);
            activity.gpsStateText.setVisibility(View.VISIBLE);
            activity.gpsGauge.setVisibility(View.VISIBLE);
        } else {
            activity.gpsChronText.setVisibility(View.VISIBLE);
            activity.gpsStateText.setVisibility(View.GONE);
            activity.gpsGauge.setVisibility(View.GONE);
        }
    }
}
