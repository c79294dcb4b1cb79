/*
 * Receives the athlete from the gateway listener and has the leaderboard fragment update its
 * following tab, whether or not the data came from cache. Dialogs go to the fragment's panel.
 */
package com.garrovik;

import com.garrovik.data.Athlete;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

@SuppressWarnings("WeakerAccess")
class SegmentLeaderboardAthleteCallback extends DialogGatewayListener<Athlete> {

    final SegmentLeaderboardFragment fragment;

    SegmentLeaderboardAthleteCallback(SegmentLeaderboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDataWithCacheFlag(Athlete athlete, boolean isCache) {
        fragment.updateFollowingTab(athlete);
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return fragment.getDialogPanel();
    }
}
