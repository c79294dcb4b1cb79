/*
 * Formats elevations stored in meters. Metric values pass through unchanged, any other unit system
 * converts them to feet, and the result is floored to the requested precision and paired with a
 * meter or foot label.
 */
package com.garrovik.util;

import android.content.Context;

import com.garrovik.data.UnitSystem;
import com.garrovik.run.R;

/**
 * Formats and converts elevation measurements 
 */
public class ElevationFormatter extends NumberUnitFormatter {

	protected ElevationFormatter(Context context, UnitSystem unitSystem) {
		super(context, unitSystem);
	}

    @Override
	protected Number convertValue(Number value, Precision precision) {
		if (value != null) {
			// Any unit system other than METRIC converts to feet. A metric 123.45 stays in meters,
			// and DECIMAL_FLOOR turns it into floor(1234.5)/10 = 123.4.
			if (!isMetric()) {
				value = GeoUtils.metersToFeet(value.doubleValue());
			}
			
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
		String formatted = null;
		
		if (format == FormatStyle.NONE) {
			// NONE gives an empty string instead of a label.
			formatted = "";
		}
		else if (format == FormatStyle.LONG) {
			int resId;
			// LONG chooses the plural form from the floored value, so 1.9 m uses quantity 1 and a
			// null value uses 0.
			Number converted = convertValue(value, Precision.INTEGRAL);
			int quantity = (converted == null ? 0 : converted.intValue());
			
			if (isMetric()) {
				resId = R.plurals.unit_type_formatter_elevation_meters;
			}
			else {
				resId = R.plurals.unit_type_formatter_elevation_feet;
			}
			
			formatted = context.getResources().getQuantityString(resId, quantity);
		}
		else {
			int resId;
			
			if (isMetric()) {
				resId = R.string.unit_type_formatter_elevation_m;
			}
			else {
				resId = R.string.unit_type_formatter_elevation_ft;
			}
			
			formatted = context.getString(resId);
		}
		
		return formatted;
	}

	@Override
	public String getHeaderName() {
		return context.getString(R.string.unit_type_formatter_elevation_header_name);
	}
}
