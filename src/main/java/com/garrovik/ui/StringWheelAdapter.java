package com.garrovik.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A string wheel adapter whose items are drawn in the sans-serif typeface.
 */
public class StringWheelAdapter extends com.kankan.wheel.widget.a.c<String> {
    final WheelPickerDialog dialog;

    public StringWheelAdapter(WheelPickerDialog dialog, Context context, String[] values) {
        super(context, values);
        this.dialog = dialog;
        a(24);
    }

    /**
     * The superclass styling runs first, so the sans-serif face set here is the one that stays.
     */
    protected void a(TextView view) {
        super.a(view);
        view.setTypeface(Typeface.SANS_SERIF);
    }

    public View a(int i, View view, ViewGroup viewgroup) {
        return super.a(i, view, viewgroup);
    }
}
