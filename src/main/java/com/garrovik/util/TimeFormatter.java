/*
 * Formats durations given in seconds. formatValue produces clock-style text or a plain number, and
 * formatValueWithUnit switches to an hours-and-minutes phrase for the SHORT style. No unit
 * conversion is done, and formatUnit always returns an empty string.
 */
package com.garrovik.util;

import android.content.Context;

import com.garrovik.data.UnitSystem;
import com.garrovik.run.R;

import java.text.DecimalFormat;

public class TimeFormatter extends UnitFormatter {

	private static DecimalFormat decimalFormat = new DecimalFormat("###,##0.#");
	private static DecimalFormat integerFormat = new DecimalFormat("###,##0");
	
	protected TimeFormatter(Context context, UnitSystem unitSystem) {
		super(context, unitSystem);
	}
	
	private String formatHoursMinutes(Number seconds) {
		
		String formatted;
		long time = seconds.longValue();
		// Leftover seconds are dropped: 5400 gives hour 1 and minute 30, while both 3600 and 3659
		// give minute 0 and use the hours-only string.
		long hour = time / (60 * 60);
		long minute = (time - (hour * 60 * 60)) / 60;
		
		if (minute > 0) { 
			formatted = context.getString(R.string.unit_type_formatter_time_hours_minutes,
					integerFormat.format(hour), integerFormat.format(minute));
		}
		else {
			formatted = context.getString(R.string.unit_type_formatter_time_hours,
					integerFormat.format(hour));
		}
		
		return formatted;
	}
	
    @Override
	public String formatValueWithUnit(Number value, Precision precision, FormatStyle format) {
		// Only SHORT combined with a precision other than NONE takes the hours-and-minutes path.
		// Every other combination, including LONG, falls through to formatValue.
		if (format == FormatStyle.SHORT && precision != Precision.NONE) {
			return formatHoursMinutes(value);
		}
		else {
			return formatValue(value, precision);
		}
	}
	
    /**
     * Formats a number of seconds as [hh:]mm:ss
     */
    private static String formatDuration(long secs) { 

    	// For example, 3725 s gives hour 1, minute 62 - 60 = 2 and second 3725 - 3600 - 120 = 5,
    	// printed as "01:02:05". 125 s has no hour and prints as "02:05".
    	long hour = secs / 3600;
        long minute = secs / 60 - (hour * 60);
        long second = secs - (hour * 3600) - (minute * 60);
        
        String durationStr;
        
        if (hour > 0) {
            durationStr = String.format("%02d:%02d:%02d",
                    hour, minute, second);
        } else {
            durationStr = String.format("%02d:%02d", minute, second);
        }
        
        return durationStr; 
    }

    @Override
	public String formatUnit(Number value, FormatStyle format) {
		return ""; // not supported
	}

    @Override
	public String formatValue(Number value, Precision precision) {
		String formatString = null;
		
		// Zero is treated like a missing value and shows the elapsed-time placeholder.
		if (value == null || value.longValue() == 0) {
			formatString = context.getString(R.string.label_elapsed_time_uninitialized);
		}
		else if (precision == Precision.INTEGRAL) {
			formatString = TimeFormatter.formatDuration(value.longValue());
		}
		else {
			// Any precision other than INTEGRAL prints the raw seconds count, so 1234 prints as
			// "1,234".
			formatString = decimalFormat.format(value);
		}
		
		return formatString;
	}

	@Override
	public String getHeaderName() {
		return context.getString(R.string.unit_type_formatter_time_header_name);
	}
}
