/*
 * Adapts an integer range to a wheel. Each number is drawn at text size 24 in the sans-serif
 * typeface, which is set after the superclass's own text styling so that it takes effect.
 */
package com.garrovik.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumberWheelAdapter extends com.kankan.wheel.widget.a.NumericWheelAdapter {
    final WheelPickerDialog dialog;

    public NumberWheelAdapter(WheelPickerDialog dialog, Context context, int minValue, int maxValue) {
        super(context, minValue, maxValue);
        this.dialog = dialog;
        setTextSize(24);
    }

    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTypeface(Typeface.SANS_SERIF);
    }

    public View getItem(int i, View view, ViewGroup viewgroup) {
        return super.getItem(i, view, viewgroup);
    }
}
