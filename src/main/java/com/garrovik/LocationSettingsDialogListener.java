/*
 * Answers the location prompt. The positive button opens the system location source settings, and
 * every other button cancels the dialog.
 */
package com.garrovik;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsDialogListener implements DialogInterface.OnClickListener {
    final NewRideActivity activity;

    LocationSettingsDialogListener(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
                break;
            // The negative and neutral buttons both land here, so any cancel listener on the
            // dialog runs for them.
            default:
                dialogInterface.cancel();
                break;
        }
    }
}
