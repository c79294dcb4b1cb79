/*
 * Moves the slider's thumb to each animated value; the animator must produce Integer values, or
 * the cast throws ClassCastException.
 */
package com.garrovik.ui;

import android.animation.ValueAnimator;

class SliderUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final RecordUnlockSlider slider;

    SliderUpdateListener(RecordUnlockSlider slider) {
        this.slider = slider;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        slider.moveThumb(((Integer) animation.getAnimatedValue()));
    }
}
