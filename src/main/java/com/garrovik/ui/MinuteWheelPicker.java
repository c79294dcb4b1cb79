/*
 * Fixes an integer wheel to minutes 0 through 59 and shows the minute label string only when
 * labelVisible is set.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.run.R;

public class MinuteWheelPicker extends IntRangeWheelPicker {
    final WheelPickerDialog dialog;

    public MinuteWheelPicker(WheelPickerDialog dialog, Context context, WheelViews views, boolean labelVisible, boolean cyclic) {
        super(dialog, context, views, 0, 59, labelVisible ? context.getString(R.string.wheel_minute_label) : null, cyclic);
        this.dialog = dialog;
    }
}
