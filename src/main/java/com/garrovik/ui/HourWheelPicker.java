/*
 * Fixes an integer wheel to hours 0 through 23 and shows the hour label string only when
 * labelVisible is set.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.run.R;

public class HourWheelPicker extends IntRangeWheelPicker {
    final WheelPickerDialog dialog;

    public HourWheelPicker(WheelPickerDialog dialog, Context context, WheelViews views, boolean labelVisible, boolean cyclic) {
        super(dialog, context, views, 0, 23, labelVisible ? context.getString(R.string.wheel_hour_label) : null, cyclic);
        this.dialog = dialog;
    }
}
