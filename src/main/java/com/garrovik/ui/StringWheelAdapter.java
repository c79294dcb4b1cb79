/*
 * Adapts a string array to a wheel. Each entry is drawn at text size 24 in the sans-serif
 * typeface, applied after the superclass's styling so that it overrides it.
 */
package com.garrovik.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StringWheelAdapter extends com.kankan.wheel.widget.a.ArrayWheelAdapter<String> {
    final WheelPickerDialog dialog;

    public StringWheelAdapter(WheelPickerDialog dialog, Context context, String[] values) {
        super(context, values);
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
