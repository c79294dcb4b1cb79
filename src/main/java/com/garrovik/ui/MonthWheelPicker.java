/*
 * Shows the twelve months by their short names in the given locale, or as numbers when those names
 * are missing. Each item carries its zero-based index as its value.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.run.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class MonthWheelPicker extends WheelPickerBase {
    final WheelPickerDialog dialog;
    private final Locale locale;

    public MonthWheelPicker(WheelPickerDialog dialog, Context context, WheelViews views, boolean labelVisible, boolean cyclic, Locale locale) {
        super(dialog, context, views, labelVisible, cyclic);
        this.dialog = dialog;
        this.locale = locale;
    }

    public void setValue(int month) {
        this.views.wheel.setCurrentItem(month);
    }

    /**
     * Returns the Integer stored at the current position, which equals that position, so the third
     * item gives 2.
     */
    public int getValue() {
        return ((Integer) ((WheelItemAdapter) this.views.wheel.getViewAdapter()).getItem(this.views.wheel.getCurrentItem())).intValue();
    }

    protected void setupAdapter(Context context) {
        if (this.labelVisible) {
            this.views.label.setText(context.getString(R.string.wheel_month_label));
        }
        WheelItem[] currentItems = new WheelItem[12];
        // For Gregorian symbols this array has thirteen entries with the last one empty, so only
        // the first twelve are used.
        String[] months = new DateFormatSymbols(this.locale).getShortMonths();
        // Falls back to month numbers when the locale gives no twelve short names.
        if (months == null || months.length < 12) {
            for (int i = 0; i < 12; i++) {
                // The fallback labels run from "1" to "12" while the values stay 0 to 11.
                currentItems[i] = new WheelItem(this.dialog, Integer.toString(i + 1), Integer.valueOf(i));
            }
        } else {
            for (int i = 0; i < 12; i++) {
                currentItems[i] = new WheelItem(this.dialog, months[i], Integer.valueOf(i));
            }
        }
        this.views.wheel.setViewAdapter(new WheelItemAdapter(this.dialog, context, currentItems));
    }
}
