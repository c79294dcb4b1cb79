package com.garrovik.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Keeps the item values in a list parallel to the displayed items, so a position maps to its
 * value.
 */
public class WheelItemAdapter<T> extends com.kankan.wheel.widget.a.c<WheelItem<T>> {
    final WheelPickerDialog dialog;
    private final List<T> items = com.google.a.b.bm.a();

    public WheelItemAdapter(WheelPickerDialog dialog, Context context, WheelItem<T>[] values) {
        super(context, values);
        this.dialog = dialog;
        a(24);
        // Every element must be non-null, since each value is read here.
        for (int i = 0; i < values.length; i++) {
            this.items.add(values[i].getValue());
        }
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public T getItem(int position) {
        return this.items.get(position);
    }

    protected void a(TextView view) {
        super.a(view);
        view.setTypeface(Typeface.SANS_SERIF);
    }

    public View a(int i, View view, ViewGroup viewgroup) {
        return super.a(i, view, viewgroup);
    }
}
