/*
 * Fixes an integer wheel with no label and no wrap-around to the range 0 through 99.
 */
package com.garrovik.ui;

import android.content.Context;

public class WheelPicker0To99 extends IntRangeWheelPicker {
    final WheelPickerDialog dialog;

    public WheelPicker0To99(WheelPickerDialog dialog, Context context, WheelViews views) {
        super(dialog, context, views, 0, 99, null, false);
        this.dialog = dialog;
    }
}
