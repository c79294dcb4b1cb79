/*
 * Forwards the filter chosen through the leaderboard filter callback to the sub-fragment's
 * updateSearchParams.
 */
package com.garrovik;

class LeaderboardRowListener implements LeaderboardFilterCallback {

    final SegmentLeaderboardSubFragment fragment;

    LeaderboardRowListener(SegmentLeaderboardSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterSelected(LeaderboardFilter filter) {
        fragment.updateSearchParams(filter);
    }
}
