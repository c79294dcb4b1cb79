/*
 * Spans years from 1901 up to the current year, read once from Calendar.YEAR when the picker is
 * built. The year label is shown only if requested.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.run.R;

import java.util.Calendar;

public class YearWheelPicker extends IntRangeWheelPicker {
    final WheelPickerDialog dialog;

    public YearWheelPicker(WheelPickerDialog dialog, Context context, WheelViews views, boolean labelVisible, boolean cyclic) {
        super(dialog, context, views, 1901, Calendar.getInstance().get(1), labelVisible ? context.getString(R.string.wheel_year_label) : null, cyclic);
        this.dialog = dialog;
    }
}
