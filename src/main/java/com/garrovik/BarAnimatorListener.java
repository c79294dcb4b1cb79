/*
 * Keeps a split-pace bar from stopping at an in-between value: when its animation is cancelled,
 * the bar jumps straight to the target value given at construction.
 */
package com.garrovik;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.garrovik.ui.HorizontalPercentageView;

class BarAnimatorListener extends AnimatorListenerAdapter {

    final SplitsController parent;
    final HorizontalPercentageView bar;
    final double target;

    BarAnimatorListener(SplitsController parent, HorizontalPercentageView bar, double target) {
        this.parent = parent;
        this.bar = bar;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        bar.setValue(target);
    }
}
