/*
 * Dialog button handler that asks the application's gateway to leave the given challenge and
 * passes along the receiver for the result. It does not check which button was clicked.
 */
package com.garrovik.util;

import android.content.DialogInterface;

import com.garrovik.SherlockBaseLiveActivity;
import com.garrovik.persistence.DetachableResultReceiver;

final class LeaveChallengeClickListener implements DialogInterface.OnClickListener {

    final SherlockBaseLiveActivity activity;
    final int challengeId;
    final DetachableResultReceiver receiver;

    LeaveChallengeClickListener(SherlockBaseLiveActivity activity, int challengeId,
                                DetachableResultReceiver receiver) {
        this.activity = activity;
        this.challengeId = challengeId;
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getStravaApp().getGateway().leaveChallenge(challengeId, receiver);
    }
}
