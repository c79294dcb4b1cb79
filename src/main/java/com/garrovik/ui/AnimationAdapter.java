/*
 * Gives empty bodies for all three AnimationListener callbacks, so a subclass overrides only the
 * ones it needs.
 */
package com.garrovik.ui;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing, for listeners that need only some of the callbacks.
 */
public class AnimationAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
