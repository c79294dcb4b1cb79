/*
 * Smooth-scrolls the pager to the stats page at index 1. It backs the later button on the live
 * upsell board.
 */
package com.garrovik;

import android.view.View;

class PagerSwitchClickListener implements View.OnClickListener {
    final NewRidePagerAdapter adapter;

    PagerSwitchClickListener(NewRidePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.viewPager.setCurrentItem(1, true);
    }
}
