/*
 * Gateway callback of the challenge list screen: a result, cached or fresh, clears the loading
 * state and is passed to showChallenges.
 */
package com.garrovik;

import com.garrovik.data.Challenge;
import com.garrovik.persistence.GatewayResultHandler;

/**
 * Shows the relevant challenges from the server; loading ends with any result.
 */
class ChallengesLoaderCallback extends GatewayResultHandler<Challenge[]> {

    final ChallengesActivity activity;

    ChallengesLoaderCallback(ChallengesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(Challenge[] challenges, boolean cacheUpToDate) {
        // Loading ends first, so an empty result can show the no-challenges row.
        activity.setLoading(false);
        activity.showChallenges(challenges);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Also clearing loading here means loading ends even when a request finishes without
        // delivering data.
        activity.setLoading(false);
    }
}
