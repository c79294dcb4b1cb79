/*
 * Adapts an array of WheelItems to a wheel, drawn at size 24 in sans-serif. It keeps a parallel
 * list of their values so that callers can read the value behind a position.
 */
package com.garrovik.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class WheelItemAdapter<T> extends com.kankan.wheel.widget.a.ArrayWheelAdapter<WheelItem<T>> {
    final WheelPickerDialog dialog;
    private final List<T> items = com.google.common.collect.Lists.newArrayList();

    public WheelItemAdapter(WheelPickerDialog dialog, Context context, WheelItem<T>[] values) {
        super(context, values);
        this.dialog = dialog;
        setTextSize(24);
        for (int i = 0; i < values.length; i++) {
            this.items.add(values[i].getValue());
        }
    }

    /**
     * Returns the value, not the WheelItem, from the list filled in array order. A position
     * outside the array throws.
     */
    public T getItem(int position) {
        return this.items.get(position);
    }

    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTypeface(Typeface.SANS_SERIF);
    }

    public View getItem(int i, View view, ViewGroup viewgroup) {
        return super.getItem(i, view, viewgroup);
    }
}
