/*
 * Shows one fixed string in a wheel that cannot be scrolled. The wheel is disabled and non-cyclic,
 * and its label is hidden because the short base constructor is used.
 */
package com.garrovik.ui;

import android.content.Context;

public class SingleValueWheelPicker extends WheelPickerBase {
    final WheelPickerDialog dialog;
    private final String value;

    public SingleValueWheelPicker(WheelPickerDialog dialog, Context context, WheelViews views, String value) {
        super(dialog, context, views);
        this.dialog = dialog;
        this.value = value;
    }

    protected void setupAdapter(Context context) {
        this.views.wheel.setViewAdapter(new StringWheelAdapter(this.dialog, context, new String[]{this.value}));
        this.views.wheel.setEnabled(false);
    }
}
