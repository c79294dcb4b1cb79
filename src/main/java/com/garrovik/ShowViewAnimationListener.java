/*
 * Sets the given view visible only when its animation finishes, not when the animation starts.
 */
package com.garrovik;

import android.view.View;
import android.view.animation.Animation;

import com.garrovik.ui.AnimationAdapter;

class ShowViewAnimationListener extends AnimationAdapter {
    final View view;
    final NewRideActivity activity;

    ShowViewAnimationListener(NewRideActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }
}
