/*
 * Formats grade values without any unit conversion in either unit system. It only floors them to
 * the requested precision and always appends the same percent label.
 */
package com.garrovik.util;

import android.content.Context;

import com.garrovik.data.UnitSystem;
import com.garrovik.run.R;

/**
 * Formats and converts grade measurements
 */
public class GradeFormatter extends NumberUnitFormatter{

	protected GradeFormatter(Context context, UnitSystem unitSystem) {
		super(context, unitSystem);
	}

    @Override
    protected Number convertValue(Number value, Precision precision) {
        if (value != null){
        	// For example, 5.67 becomes floor(56.7)/10 = 5.6 under the decimal-floor precisions
        	// and 5.0 under INTEGRAL. Negative grades floor downward, so -2.34 becomes -2.4.
        	if (precision == Precision.DECIMAL_FLOOR || precision == Precision.DECIMAL_FLOOR_VERBOSE) {
                value = Math.floor(value.doubleValue() * 10) / 10;
            }
            else if (precision == Precision.INTEGRAL) {
                value = Math.floor(value.doubleValue());
            }
        }

        return value;
    }

    @Override
    public String formatUnit(Number value, FormatStyle format) {
        return (format == FormatStyle.NONE ? "" : context.getString(R.string.unit_type_formatter_grade_percent));
    }

    @Override
    public String getHeaderName() {
        return context.getString(R.string.unit_type_formatter_grade_header_name);
    }
}
