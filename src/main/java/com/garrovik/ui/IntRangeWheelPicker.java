/*
 * Shows a wheel of consecutive integers from minValue to maxValue through a NumberWheelAdapter,
 * with an optional text label. A null label both hides the label view and skips setting its text.
 */
package com.garrovik.ui;

import android.content.Context;

public class IntRangeWheelPicker extends WheelPickerBase {
    final WheelPickerDialog dialog;
    private int maxValue;
    private int minValue;
    private final String label;

    public IntRangeWheelPicker(WheelPickerDialog dialog, Context context, WheelViews views, int minValue, int maxValue, String label, boolean cyclic) {
        super(dialog, context, views, label != null, cyclic);
        this.dialog = dialog;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.label = label;
    }

    public void setValue(int value) {
        this.views.wheel.setCurrentItem(value);
    }

    public int getValue() {
        return this.views.wheel.getCurrentItem();
    }

    /**
     * Replaces both bounds and rebuilds the adapter at once, so the new range appears without any
     * further call.
     */
    public void setRange(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        setupAdapter(context);
    }

    protected void setupAdapter(Context context) {
        this.views.wheel.setViewAdapter(new NumberWheelAdapter(this.dialog, context, this.minValue, this.maxValue));
        if (this.labelVisible) {
            this.views.label.setText(this.label);
        }
    }
}
