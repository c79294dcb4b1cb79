/*
 * Fixes an integer wheel to seconds 0 through 59 and shows the second label string only when
 * labelVisible is set.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.run.R;

public class SecondWheelPicker extends IntRangeWheelPicker {
    final WheelPickerDialog dialog;

    public SecondWheelPicker(WheelPickerDialog dialog, Context context, WheelViews views, boolean labelVisible, boolean cyclic) {
        super(dialog, context, views, 0, 59, labelVisible ? context.getString(R.string.wheel_second_label) : null, cyclic);
        this.dialog = dialog;
    }
}
