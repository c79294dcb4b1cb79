/*
 * Passes every segment leaderboard result from the gateway listener to the sub-fragment's
 * updateLeaderboard. When the listener asks for a dialog panel, it supplies the fragment's panel.
 */
package com.garrovik;

import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

@SuppressWarnings("WeakerAccess")
class LeaderboardCallback extends DialogGatewayListener<SegmentLeaderboard> {

    final SegmentLeaderboardSubFragment fragment;

    LeaderboardCallback(SegmentLeaderboardSubFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The cache flag is ignored; cached and fresh data both go to updateLeaderboard.
     */
    @Override
    public void onDataWithCacheFlag(SegmentLeaderboard data, boolean isCache) {
        fragment.updateLeaderboard(data);
    }

    @Override
    protected DialogPanel getDialogPanel() {
        // The panel is fetched from the fragment on each call instead of being stored, so it is
        // whatever the fragment returns at that moment.
        return fragment.getDialogPanel();
    }

}
