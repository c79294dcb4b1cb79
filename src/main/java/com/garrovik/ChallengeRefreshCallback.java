/*
 * Callback for a join or leave request. On success the returned challenge is bound again and
 * showJoinDialog is called. On a request error or on API errors the screen's participation button
 * is updated, so the user can tap it again.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.APIErrors;
import com.garrovik.data.Challenge;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

/**
 * The result of joining or leaving: the challenge is bound again, and a join shows the joined
 * dialog. A failure rebinds the participation button so it can be tapped again.
 */
class ChallengeRefreshCallback extends DialogGatewayListener<Challenge> {

    final ChallengeIndividualActivity activity;

    ChallengeRefreshCallback(ChallengeIndividualActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(Challenge challenge, boolean cacheUpToDate) {
        activity.bindChallenge(challenge);
        activity.showJoinDialog();
    }

    @Override
    protected void onError(Bundle resultData) {
        // The base class handling runs first, so the error still reaches the dialog panel before
        // the button is updated.
        super.onError(resultData);
        activity.updateParticipation();
    }

    @Override
    protected void onApiErrors(APIErrors.APIError[] errors) {
        // Unlike onError, this does not call the base handling; it only updates the button.
        activity.updateParticipation();
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return activity.errorDialogPanel;
    }
}
