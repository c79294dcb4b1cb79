/*
 * Cancel listener for a dialog: cancelling it makes SplashActivity call showPlayServicesRequired.
 */
package com.garrovik;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnCancelListener {
    final SplashActivity splashActivity;

    SplashCancelListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    public void onCancel(DialogInterface dialog) {
        this.splashActivity.showPlayServicesRequired();
    }
}
