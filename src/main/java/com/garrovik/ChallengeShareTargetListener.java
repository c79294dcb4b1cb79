/*
 * Target-selected listener for the share action provider. It does nothing and returns false, so it
 * adds no handling of its own to the share intent.
 */
package com.garrovik;

import android.content.Intent;

import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * Leaves the challenge share intent as it is.
 */
class ChallengeShareTargetListener implements ShareActionProvider.OnShareTargetSelectedListener {

    final ChallengeIndividualActivity activity;

    ChallengeShareTargetListener(ChallengeIndividualActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        return false;
    }
}
