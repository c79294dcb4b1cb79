package com.garrovik;

import android.view.View;
import android.view.animation.Animation;

import com.garrovik.ui.AnimationAdapter;

class HideViewAnimationListener extends AnimationAdapter
{
    final SegmentActivity activity;
    final View v1;

    HideViewAnimationListener(SegmentActivity activity, View v)
    {
        this.activity = activity;
        this.v1 = v;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // 8 is View.GONE; hiding waits for the end so the animation plays fully.
        v1.setVisibility(View.GONE);
    }
}
