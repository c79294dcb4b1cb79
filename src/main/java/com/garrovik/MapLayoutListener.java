/*
 * On each global layout pass of the view tree it is registered with, asks the map screen to fit
 * its camera.
 */
package com.garrovik;

import android.view.ViewTreeObserver;

class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MapActivity mapActivity;

    MapLayoutListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onGlobalLayout() {
        mapActivity.fitCamera();
    }
}
