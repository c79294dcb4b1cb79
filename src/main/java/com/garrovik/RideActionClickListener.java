/*
 * Clicking the attached view dismisses the live help overlay; nothing else happens.
 */
package com.garrovik;

import android.view.View;

class RideActionClickListener implements View.OnClickListener {
    final NewRideActivity activity;

    RideActionClickListener(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hideLiveHelpOverlay();
    }
}
