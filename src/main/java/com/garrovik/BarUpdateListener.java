/*
 * Copies each animated value of a ValueAnimator onto a pace bar, frame by frame. The cast to Float
 * needs an animator set up with float values, as SplitsController.animateBar does.
 */
package com.garrovik;

import android.animation.ValueAnimator;

import com.garrovik.ui.HorizontalPercentageView;

class BarUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final SplitsController parent;
    final HorizontalPercentageView bar;

    BarUpdateListener(SplitsController parent, HorizontalPercentageView bar) {
        this.parent = parent;
        this.bar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        bar.setValue((Float) animation.getAnimatedValue());
    }
}
