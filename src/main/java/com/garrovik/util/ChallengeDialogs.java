/*
 * Builds a confirmation dialog for leaving a challenge but does not show it. Confirming runs
 * LeaveChallengeClickListener with the challenge id and receiver, and the null negative listener
 * means Cancel only dismisses the dialog.
 */
package com.garrovik.util;

import android.app.AlertDialog;

import com.garrovik.SherlockBaseLiveActivity;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.run.R;

public class ChallengeDialogs {

    public static AlertDialog createLeaveDialog(SherlockBaseLiveActivity activity, int challengeId,
                                                DetachableResultReceiver receiver) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.challenge_leave_dialog)
                .setPositiveButton(R.string.challenge_leave_button,
                        new LeaveChallengeClickListener(activity, challengeId, receiver))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
