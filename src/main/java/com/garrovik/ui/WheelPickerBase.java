/*
 * Serves as the base for one wheel column. It holds the wheel and label views and applies cyclic
 * mode and label visibility at construction. Filling the wheel is left to setupAdapter, which this
 * constructor does not call.
 */
package com.garrovik.ui;

import android.content.Context;

import com.kankan.wheel.widget.WheelView;

public abstract class WheelPickerBase {
    final WheelPickerDialog dialog;
    protected final WheelViews views;
    protected boolean labelVisible;

    protected abstract void setupAdapter(Context context);

    /**
     * Shorthand for a wheel with no label and no wrap-around.
     */
    public WheelPickerBase(WheelPickerDialog dialog, Context context, WheelViews views) {
        this(dialog, context, views, false, false);
    }

    public WheelPickerBase(WheelPickerDialog dialog, Context context, WheelViews views, boolean labelVisible, boolean cyclic) {
        this.dialog = dialog;
        this.views = views;
        this.labelVisible = labelVisible;
        views.wheel.setCyclic(cyclic);
        // The label is only shown when there is one.
        views.label.setVisibility(labelVisible ? 0 : 8);
    }

    public WheelView getWheel() {
        return this.views != null ? this.views.wheel : null;
    }
}
