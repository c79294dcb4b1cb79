package com.garrovik;

import android.view.View;
import android.view.animation.Animation;

import com.garrovik.ui.AnimationAdapter;

class ShowViewAnimationListener2 extends AnimationAdapter
{
    final SegmentActivity activity;
    final View v1;

    ShowViewAnimationListener2(SegmentActivity activity, View v)
    {
        this.activity = activity;
        this.v1 = v;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // The view becomes visible at animation start so the animation is seen, not played on a
        // hidden view.
        v1.setVisibility(View.VISIBLE);
    }
}
