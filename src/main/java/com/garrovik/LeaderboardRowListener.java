package com.garrovik;

class LeaderboardRowListener implements LeaderboardFilterCallback {

    final SegmentLeaderboardSubFragment fragment;

    LeaderboardRowListener(SegmentLeaderboardSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterSelected(LeaderboardFilter filter) {
        // Choosing a filter here only shows the feature-disabled panel; no search is made.
        fragment.showFeatureDisabledPanel(filter);
    }
}
