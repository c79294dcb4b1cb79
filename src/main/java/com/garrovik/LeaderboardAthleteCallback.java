/*
 * Receives athlete data through the dialog-aware gateway listener and stores it on the leaderboard
 * sub-fragment, using that fragment's dialog panel when the listener asks for one.
 */
package com.garrovik;

import com.garrovik.data.Athlete;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

@SuppressWarnings("WeakerAccess")
class LeaderboardAthleteCallback extends DialogGatewayListener<Athlete> {

    final SegmentLeaderboardSubFragment fragment;

    LeaderboardAthleteCallback(SegmentLeaderboardSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDataWithCacheFlag(Athlete data, boolean isCache) {
        // Cached and fresh athletes are stored the same way, because the cache flag is never read.
        fragment.athlete = data;
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return fragment.getDialogPanel();
    }
}
