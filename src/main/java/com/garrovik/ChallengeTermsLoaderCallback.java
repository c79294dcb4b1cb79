/*
 * Gateway callback of the terms screen: data, cached or not, is bound into the screen, and the
 * base class handles errors in the screen's dialog panel.
 */
package com.garrovik;

import com.garrovik.data.Challenge;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

/**
 * Binds the loaded (or just left) challenge; the title-bar spinner stops with any result.
 */
class ChallengeTermsLoaderCallback extends DialogGatewayListener<Challenge> {

    final ChallengeTermsActivity activity;

    ChallengeTermsLoaderCallback(ChallengeTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(Challenge challenge, boolean cacheUpToDate) {
        activity.bindChallenge(challenge);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Done in onFinish, after the base class, so the spinner stops whether the load succeeded
        // or failed.
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return activity.dialogPanel;
    }
}
