/*
 * Runs when the fade-out of the terms screen's progress view ends. It turns off the title bar's
 * indeterminate spinner and removes the progress view from the layout.
 */
package com.garrovik;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Once the spinner has faded out, it and the title-bar spinner are hidden.
 */
class ChallengeTermsAnimationListener extends AnimatorListenerAdapter {

    final ChallengeTermsActivity activity;

    ChallengeTermsAnimationListener(ChallengeTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.setSupportProgressBarIndeterminateVisibility(false);
        // GONE takes the faded view out of the layout entirely, so it no longer takes up space or
        // receives touches.
        activity.progressView.setVisibility(View.GONE);
    }
}
