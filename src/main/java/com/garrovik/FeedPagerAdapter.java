/*
 * Supplies the feed pager's pages: two by default, and three when the extra tab is turned on.
 */
package com.garrovik;

import android.support.v4.app.Fragment;

import com.garrovik.ui.ActivitiesListFragment;

class FeedPagerAdapter extends SynchronizedFragmentPagerAdapter {
    final FeedActivity activity;
    private boolean showsExtraTab = false;

    FeedPagerAdapter(final FeedActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public Fragment getItem(final int i) {
        // The page index selects the ListMode constant by ordinal, so ListMode must list its modes
        // in page order; index 2 yields the third constant.
        return ActivitiesListFragment.newInstance(activity.getStravaApp().getUser().getAthleteId(),
                ActivitiesListFragment.ListMode.values()[i]);
    }

    @Override
    public int getCount() {
        return showsExtraTab ? 3 : 2;
    }

    public void setShowsExtraTab(final boolean showsExtraTab) {
        // The pager is notified only on a real change, so repeated calls with the same value do
        // not rebuild the pages.
        if (showsExtraTab != this.showsExtraTab) {
            this.showsExtraTab = showsExtraTab;
            notifyDataSetChanged();
        }
    }
}
