/*
 * Handles a pick from the birthday date wheel by showing the chosen date in the user's preferred
 * date format. The field's tag keeps DateFormatter's formatDate form of the same date.
 */
package com.garrovik;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.ui.DateWheelDialog;
import com.garrovik.ui.OnWheelPickedListener;
import com.garrovik.ui.WheelPickerDialog;
import com.garrovik.util.DateFormatter;

import java.text.DateFormat;
import java.util.Date;

class DatePickedListener implements OnWheelPickedListener {
    final ProfileEditActivity activity;

    DatePickedListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPicked(WheelPickerDialog dialog) {
        // The cast requires the dialog to be a DateWheelDialog.
        DateWheelDialog dwd = (DateWheelDialog) dialog;
        DateFormat df = StravaPreference.getDateFormat();
        Date date = dwd.getDate();
        activity.birthdayView.setText(df.format(date));
        activity.birthdayView.setTag(DateFormatter.formatDate(date));
    }
}
