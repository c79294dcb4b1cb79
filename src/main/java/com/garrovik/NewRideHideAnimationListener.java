/*
 * Hides the activity's empty-ride prompt only when its hide animation ends, so the prompt stays
 * visible while it animates.
 */
package com.garrovik;

import android.view.View;
import android.view.animation.Animation;

import com.garrovik.ui.AnimationAdapter;

class NewRideHideAnimationListener extends AnimationAdapter {
    final NewRideActivity activity;

    NewRideHideAnimationListener(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.emptyRidePrompt.setVisibility(View.GONE);
    }
}
