/*
 * Handles the info panel's hide animation. The panel arrow is hidden as the animation starts, and
 * the panel is set gone only when the animation ends, so it stays drawn while it animates.
 */
package com.garrovik;

import android.view.View;
import android.view.animation.Animation;

import com.garrovik.run.R;
import com.garrovik.ui.AnimationAdapter;

class PanelAnimationListener extends AnimationAdapter {
    final NewRideActivity activity;

    PanelAnimationListener(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.findViewById(R.id.new_ride_info_panel_arrow)
                .setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.infoPanel.setVisibility(View.GONE);
    }
}
