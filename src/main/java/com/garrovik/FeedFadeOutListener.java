/*
 * Removes a view from the layout when its fade-out animation ends, by setting it to GONE so it no
 * longer takes space.
 */
package com.garrovik;

import android.view.View;
import android.view.animation.Animation;

import com.garrovik.ui.AnimationAdapter;

class FeedFadeOutListener extends AnimationAdapter {
    final FeedActivity activity;
    final View view;

    FeedFadeOutListener(final FeedActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        view.setVisibility(View.GONE);
    }
}
