/*
 * Fixes an integer wheel to days 1 through 31, whatever the month, and shows the day label string
 * only when labelVisible is set.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.run.R;

public class DayWheelPicker extends IntRangeWheelPicker {
    final WheelPickerDialog dialog;

    public DayWheelPicker(WheelPickerDialog dialog, Context context, WheelViews views, boolean labelVisible, boolean cyclic) {
        super(dialog, context, views, 1, 31, labelVisible ? context.getString(R.string.wheel_day_label) : null, cyclic);
        this.dialog = dialog;
    }
}
