/*
 * When its animation ends, sets the panel's layout to GONE, so the layout is no longer drawn and
 * takes no layout space.
 */
package com.garrovik.ui;

import android.view.View;
import android.view.animation.Animation;

class DialogPanelHideListener extends AnimationAdapter
{
    final DialogPanel panel;
    
    DialogPanelHideListener(DialogPanel panel)
    {
        this.panel = panel;
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        panel.panelLayout.setVisibility(View.GONE);
    }
}
