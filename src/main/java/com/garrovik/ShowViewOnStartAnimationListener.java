/*
 * Animation listener that makes the given view visible as soon as its animation starts, so the
 * view is on screen while it plays; HideViewAnimationListener does the reverse at the end.
 */
package com.garrovik;

import android.view.View;
import android.view.animation.Animation;

import com.garrovik.ui.AnimationAdapter;

class ShowViewOnStartAnimationListener extends AnimationAdapter
{
    final SegmentActivity activity;
    final View view;

    ShowViewOnStartAnimationListener(SegmentActivity activity, View v)
    {
        this.activity = activity;
        this.view = v;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        view.setVisibility(View.VISIBLE);
    }
}
