/*
 * Shared formatting for numeric units. Subclasses convert values stored in metric and supply unit
 * labels, while this class picks the number patterns and joins value and unit. formatValue calls
 * convertValue before formatting, and formatValueWithUnit combines formatValue and formatUnit
 * depending on which parts are requested.
 */
package com.garrovik.util;

import android.content.Context;

import com.garrovik.data.UnitSystem;
import com.garrovik.run.R;

import java.text.DecimalFormat;

/**
 * A general number formatter used when a StravaUnitType is a number and not a duration or rank
 * Has an additional abstract method for derived classes to implement the conversion from metric value
 */
public abstract class NumberUnitFormatter extends UnitFormatter {
	
	/**
	 * Each pattern is one static instance shared by every subclass of this class. In an English
	 * locale, 1234.56 prints as "1,234.6", "1,234.6" and "1,235" with the three patterns.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("###,##0.#");
	private static DecimalFormat oneDecimalFormat = new DecimalFormat("###,##0.0");
	private static DecimalFormat integerFormat = new DecimalFormat("###,##0");

	protected NumberUnitFormatter(Context context, UnitSystem unitSystem) {
		super(context, unitSystem);
	}

    @Override
	public String formatValueWithUnit (Number value, Precision precision, FormatStyle format) {
		String formatString = null;
		
		if (precision == Precision.NONE && format == FormatStyle.NONE) {
			// When neither precision nor unit is requested, the raw value is printed without
			// conversion, so 1500 meters prints as "1,500".
			formatString = decimalFormat.format(value);
		}
		else if (precision == Precision.NONE) {
			formatString = formatUnit(value, format);
		}
		else if (format == FormatStyle.NONE) {
			formatString = formatValue(value, precision);
		}
		else {
			formatString = context.getString(R.string.unit_type_formatter_value_unit_format_with_space, 
					formatValue(value, precision), formatUnit(value, format));
		}
		
		return formatString;
	}

    @Override
	public String formatValue(Number value, Precision precision) {
		
		if (value == null) {
			// A null value never reaches convertValue. DECIMAL picks the decimal placeholder
			// string, and every other precision picks the integral one.
			int resId = (precision == Precision.DECIMAL ? R.string.unit_type_formatter_number_decimal_uninitialized : R.string.unit_type_formatter_number_integral_uninitialized);
			return context.getString(resId);
		}
		else {
			value = convertValue(value, precision);
			
			String valueStr = null;
			
			if (precision == Precision.INTEGRAL) {
				valueStr = integerFormat.format(value);
			}
            else if (precision == Precision.DECIMAL_FLOOR_VERBOSE) {
                // DECIMAL_FLOOR_VERBOSE keeps a trailing zero, so 12.0 prints as "12.0" where
                // DECIMAL_FLOOR prints "12".
                valueStr = oneDecimalFormat.format(value);
            }
            else if (precision != Precision.NONE) {
				valueStr = decimalFormat.format(value);
			}
			
			// With precision NONE, valueStr is still null here.
			return valueStr;
		}
		
	}
	
	protected abstract Number convertValue (Number value, Precision precision);
}
