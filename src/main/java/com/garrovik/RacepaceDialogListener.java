/*
 * Handles a choice in the race pace distance dialog. The label at the chosen index is shown in the
 * distance field and its meter value becomes the field's tag, before the dialog is dismissed.
 */
package com.garrovik;

import android.content.DialogInterface;

import com.garrovik.data.RacepaceDistance;

class RacepaceDialogListener implements DialogInterface.OnClickListener {
    final ProfileEditActivity activity;
    final String[] distanceLabels;

    RacepaceDialogListener(ProfileEditActivity activity, String[] distanceLabels) {
        this.activity = activity;
        this.distanceLabels = distanceLabels;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.racePaceDistanceView.setText(distanceLabels[which]);
        // The label text itself is converted, so distanceLabels must hold display strings that
        // RacepaceDistance can parse.
        int racepaceDistance = RacepaceDistance.getMetersFromDisplayString(
                activity.getResources(), distanceLabels[which]);
        activity.racePaceDistanceView.setTag(racepaceDistance);

        // If the distance changed from the athlete's current one, go on to pick the time.
        if (racepaceDistance != activity.athlete.getRacePaceDistance()) {
            activity.onRacepaceTimeClick(null);
        }
        dialog.dismiss();
    }
}
