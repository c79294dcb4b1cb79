/*
 * Receives a loaded leaderboard and passes it to the challenge screen, together with the table
 * flag fixed at construction, so each table needs its own callback.
 */
package com.garrovik;

import com.garrovik.data.ChallengeLeaderboard;
import com.garrovik.persistence.GatewayResultHandler;

/**
 * Binds a loaded leaderboard into the overall or the following table.
 */
class ChallengeLeaderboardLoaderCallback extends GatewayResultHandler<ChallengeLeaderboard> {

    final ChallengeIndividualActivity activity;
    final boolean following;

    ChallengeLeaderboardLoaderCallback(ChallengeIndividualActivity activity, boolean following) {
        this.activity = activity;
        this.following = following;
    }

    @Override
    protected void onDataWithCacheFlag(ChallengeLeaderboard leaderboard, boolean cacheUpToDate) {
        // The cache flag is ignored: a cached and a fresh leaderboard are bound the same way.
        activity.bindLeaderboard(leaderboard, following);
    }
}
