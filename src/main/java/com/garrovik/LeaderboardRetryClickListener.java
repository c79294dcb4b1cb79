package com.garrovik;

import android.view.View;

/**
 * Sets the search flag and shows the filter dialog again.
 */
class LeaderboardRetryClickListener implements View.OnClickListener {

    final SegmentLeaderboardSubFragment fragment;

    LeaderboardRetryClickListener(SegmentLeaderboardSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Set before the dialog opens, so the flag is already true while it is showing.
        fragment.hasSearchParams = true;
        fragment.showFilterDialog();
    }
}
