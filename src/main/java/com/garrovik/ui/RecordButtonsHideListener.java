/*
 * When the animation ends, makes the buttons' activeLayout INVISIBLE, which hides it but keeps its
 * space in the layout.
 */
package com.garrovik.ui;

import android.view.View;
import android.view.animation.Animation;

class RecordButtonsHideListener extends AnimationAdapter {

    final RecordButtons buttons;

    RecordButtonsHideListener(RecordButtons buttons) {
        this.buttons = buttons;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        buttons.activeLayout.setVisibility(View.INVISIBLE);
    }
}
