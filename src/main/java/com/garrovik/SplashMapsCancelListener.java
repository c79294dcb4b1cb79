/*
 * Cancel listener for a dialog: cancelling it makes SplashActivity call showMapsRequired.
 */
package com.garrovik;

import android.content.DialogInterface;

class SplashMapsCancelListener implements DialogInterface.OnCancelListener {
    final SplashActivity splashActivity;

    SplashMapsCancelListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    public void onCancel(DialogInterface dialog) {
        this.splashActivity.showMapsRequired();
    }
}
