/*
 * Holds the wheel and label views found in one inflated row. The picker built on that row
 * configures them.
 */
package com.garrovik.ui;

import android.widget.TextView;

import com.kankan.wheel.widget.WheelView;

public class WheelViews {
    final WheelPickerDialog dialog;
    public final TextView label;
    public final WheelView wheel;

    public WheelViews(WheelPickerDialog dialog, WheelView wheel, TextView label) {
        this.dialog = dialog;
        this.wheel = wheel;
        this.label = label;
    }
}
