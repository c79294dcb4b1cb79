/*
 * Animation listener that sets the given view to GONE once its animation ends, so the view also
 * stops taking layout space afterwards.
 */
package com.garrovik;

import android.view.View;
import android.view.animation.Animation;

import com.garrovik.ui.AnimationAdapter;

class HideViewAnimationListener extends AnimationAdapter
{
    final SegmentActivity activity;
    final View view;

    HideViewAnimationListener(SegmentActivity activity, View v)
    {
        this.activity = activity;
        this.view = v;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Hiding waits for the end so the animation plays fully.
        view.setVisibility(View.GONE);
    }
}
