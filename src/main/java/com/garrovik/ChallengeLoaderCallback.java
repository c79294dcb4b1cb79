/*
 * Gateway callback for loading a challenge: the data, cached or fresh, is bound into the challenge
 * screen, and the dialog-backed base class handles errors in the panel returned below.
 */
package com.garrovik;

import com.garrovik.data.Challenge;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

/**
 * Binds the challenge as loaded; errors go to the screen's dialog panel.
 */
class ChallengeLoaderCallback extends DialogGatewayListener<Challenge> {

    final ChallengeIndividualActivity activity;

    ChallengeLoaderCallback(ChallengeIndividualActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(Challenge challenge, boolean cacheUpToDate) {
        activity.bindChallenge(challenge);
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return activity.errorDialogPanel;
    }
}
