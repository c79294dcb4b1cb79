/*
 * When its animation ends, queues an empty message with what 0 on the panel's hideHandler,
 * delivered delayMillis milliseconds later, so hiding follows the animation by that delay.
 */
package com.garrovik.ui;

import android.view.animation.Animation;

class DialogPanelDelayedHideListener extends AnimationAdapter
{
    final DialogPanel panel;
    final int delayMillis;
    
    DialogPanelDelayedHideListener(DialogPanel panel, int delayMillis)
    {
        this.panel = panel;
        this.delayMillis = delayMillis;
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        panel.hideHandler.sendEmptyMessageDelayed(0, delayMillis);
    }
}
