/*
 * Passes the loaded participants of a challenge to the challenge screen's updateParticipants, in
 * the same way for cached and for fresh data; nothing else is done with the result here.
 */
package com.garrovik;

import com.garrovik.data.ChallengeParticipants;
import com.garrovik.persistence.GatewayResultHandler;

/**
 * Shows the friends taking part in the challenge.
 */
class ChallengeParticipantsLoaderCallback extends GatewayResultHandler<ChallengeParticipants> {

    final ChallengeIndividualActivity activity;

    ChallengeParticipantsLoaderCallback(ChallengeIndividualActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(ChallengeParticipants participants, boolean cacheUpToDate) {
        activity.updateParticipants(participants);
    }
}
