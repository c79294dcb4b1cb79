/*
 * Animation callback that hides the buttons' lockedLayout once the animation finishes; INVISIBLE
 * keeps its space in the layout, and start and repeat events are ignored.
 */
package com.garrovik.ui;

import android.view.View;
import android.view.animation.Animation;

class RecordButtonsAnimationListener implements Animation.AnimationListener {

    final RecordButtons buttons;

    RecordButtonsAnimationListener(RecordButtons buttons) {
        this.buttons = buttons;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Nothing regardless of state
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        buttons.lockedLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Nothing regardless of state
    }
}
