/*
 * Formats heart rates without unit conversion and appends the bpm label unless the style is NONE.
 */
package com.garrovik.util;

import android.content.Context;

import com.garrovik.data.UnitSystem;
import com.garrovik.run.R;

/**
 * Formats and converts heart rate measurements
 */
public class HeartRateFormatter extends NumberUnitFormatter {

	protected HeartRateFormatter(Context context, UnitSystem unitSystem) {
		super(context, unitSystem);
	}

    @Override
	protected Number convertValue(Number value, Precision precision) {
		// Precision is ignored and the value is always floored, so 142.8 becomes 142.0, and even
		// DECIMAL then prints "142".
		return (value != null ? Math.floor(value.doubleValue()) : value);
	}

    @Override
	public String formatUnit(Number value, FormatStyle format) {
		return (format == FormatStyle.NONE ? "" : context.getString(R.string.unit_bpm));
	}

	@Override
	public String getHeaderName() {
		return context.getString(R.string.unit_type_formatter_heartrate_header_name);
	}
}
