/*
 * Fixes an integer wheel with no label and no wrap-around to the range 0 through 999.
 */
package com.garrovik.ui;

import android.content.Context;

public class ThousandsWheelPicker extends IntRangeWheelPicker {
    final WheelPickerDialog dialog;

    public ThousandsWheelPicker(WheelPickerDialog dialog, Context context, WheelViews views) {
        super(dialog, context, views, 0, 999, null, false);
        this.dialog = dialog;
    }
}
