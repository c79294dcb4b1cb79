package com.garrovik;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the Google Maps app; the splash checks the result (request 654).
 */
class SplashMapsInstallListener implements DialogInterface.OnClickListener {
    final SplashActivity splashActivity;

    SplashMapsInstallListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
        try {
            this.splashActivity.startActivityForResult(intent, 654);
        } catch (ActivityNotFoundException e) {
            // No store app: handled as a cancelled install.
            this.splashActivity.showMapsRequired();
        }
    }
}
