/*
 * Blocks slider input for the length of an animation by setting its disabled flag, then clears the
 * flag and resets the slider when the animation ends.
 */
package com.garrovik.ui;

import android.animation.Animator;

class SliderAnimationListener implements Animator.AnimatorListener {

    final RecordUnlockSlider slider;

    SliderAnimationListener(RecordUnlockSlider slider) {
        this.slider = slider;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Don't accept input during this period
        slider.disabled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Start accepting input again
        slider.disabled = false;
        slider.reset();
    }

    /**
     * Nothing is needed here, since Animator.cancel() also calls onAnimationEnd, which re-enables
     * and resets the slider.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Unused
    }
}
