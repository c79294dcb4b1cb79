/*
 * Formats ranks as grouped whole numbers, with no unit conversion and no unit text. formatRank
 * joins a rank and an overall count through a single string resource.
 */
package com.garrovik.util;

import android.content.Context;

import com.garrovik.data.UnitSystem;
import com.garrovik.run.R;

import java.text.DecimalFormat;

/**
 * Formats ranks but does not do any conversion
 * Unlike the other classes this one does not contain any abstract methods
 */
public class RankFormatter extends UnitFormatter {

	private static DecimalFormat integerFormat = new DecimalFormat("###,##0");
	
	protected RankFormatter(Context context, UnitSystem unitSystem) {
		super(context, unitSystem);
	}
	
    @Override
	public String formatValueWithUnit(Number value, Precision precision, FormatStyle format) {
		// The style is ignored because ranks carry no unit, so this returns the same result as
		// formatValue.
		return formatValue(value, precision);
	}

    @Override
	public String formatValue(Number value, Precision precision) {
		String formatString = null;
		
		if (value == null) {
			formatString = context.getString(R.string.unit_type_formatter_number_integral_uninitialized);
		}
		else {
			// Precision is ignored. longValue truncates toward zero before the floor, so 12.9
			// prints as "12" and 1234 prints as "1,234".
			formatString = integerFormat.format(Math.floor(value.longValue()));
		}
		
		return formatString;
	}

    @Override
	public String formatUnit(Number value, FormatStyle format) {
		return "";
	}

	@Override
	public String getHeaderName() {
		return context.getString(R.string.unit_type_formatter_rank_header_name);
	}
	
	/**
	 * Each part falls back to the integral placeholder when it is null. For example, rank 3 of
	 * 1200 passes "3" and "1,200" to the resource.
	 */
	public String formatRank(Number rank, Number overallRank) {
		return context.getString(R.string.unit_type_formatter_rank_format, 
				formatValue(rank, Precision.INTEGRAL),
				formatValue(overallRank, Precision.INTEGRAL));
	}
}
