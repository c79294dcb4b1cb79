/*
 * Handles a pick from the race pace duration dialog. The field shows the duration formatted by
 * DateFormatter, and its tag keeps the raw duration value beside that display text.
 */
package com.garrovik;

import com.garrovik.ui.DurationPickerDialog;
import com.garrovik.ui.OnWheelPickedListener;
import com.garrovik.ui.WheelPickerDialog;
import com.garrovik.util.DateFormatter;

class DurationPickedListener implements OnWheelPickedListener {
    final ProfileEditActivity activity;

    DurationPickedListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPicked(WheelPickerDialog dialog) {
        DurationPickerDialog dpd = (DurationPickerDialog) dialog;
        activity.racePaceTimeView.setText(DateFormatter.formatDuration(dpd.getDuration()));
        activity.racePaceTimeView.setTag(dpd.getDuration());
    }
}
