/*
 * Converts values stored in meters to kilometers or miles, depending on the unit system, and
 * floors them to the requested precision. It also supplies the matching unit labels, which
 * NumberUnitFormatter combines with the number it formats through convertValue.
 */
package com.garrovik.util;

import android.content.Context;

import com.garrovik.data.UnitSystem;
import com.garrovik.run.R;

/**
 * Formats and converts distance measurements 
 */
public class DistanceFormatter extends NumberUnitFormatter {

	protected DistanceFormatter(Context context, UnitSystem unitSystem) {
		super(context, unitSystem);
	}

    @Override
	protected Number convertValue(Number value, Precision precision) {
		if (value != null) {
			double floatVal = value.doubleValue();
			
			if (isMetric()) {
				floatVal = GeoUtils.metersToKilometers(floatVal);
			}
			else {
				floatVal = GeoUtils.metersToMiles(floatVal);
			}
			
			// This floors rather than rounds: if the conversion yields 12.37, both decimal-floor
			// precisions give floor(123.7)/10 = 12.3 and INTEGRAL gives 12.0. DECIMAL and NONE
			// keep the converted value as it is.
			if (precision == Precision.DECIMAL_FLOOR || precision == Precision.DECIMAL_FLOOR_VERBOSE) {
				floatVal = Math.floor(floatVal * 10) / 10;
			}
			else if (precision == Precision.INTEGRAL) {
				floatVal = Math.floor(floatVal);
			}
			
			return floatVal;
		}
		else {
			return null;
		}
	}

    @Override
	public String formatUnit(Number value, FormatStyle format) {
		String formatted = null;
		
		if (format == FormatStyle.NONE) {
			formatted = null;
		}
		else if (format == FormatStyle.LONG) {
			int resId;
			// The plural form is chosen from the whole number of units, so 1.7 km floors to
			// quantity 1, and a null value counts as 0.
			Number converted = convertValue(value, Precision.INTEGRAL);
			int quantity = (converted == null ? 0 : converted.intValue());
			
			if (isMetric()) {
				resId = R.plurals.unit_type_formatter_distance_kilometers;
			}
			else {
				resId = R.plurals.unit_type_formatter_distance_miles;
			}
			
			formatted = context.getResources().getQuantityString(resId, quantity);
		}
		else {
			int resId;
			
			if (isMetric()) {
				resId = R.string.unit_type_formatter_distance_km;
			}
			else {
				resId = R.string.unit_type_formatter_distance_mi;
			}
			
			formatted = context.getString(resId);
		}
		
		return formatted;
	}

	@Override
	public String getHeaderName() {
		return context.getString(R.string.unit_type_formatter_distance_header_name);
	}
}
