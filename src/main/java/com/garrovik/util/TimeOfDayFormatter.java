/*
 * Formats a value as a clock time using the device's time format, ignoring the unit system and the
 * style. Values are read as milliseconds since the epoch through Date(long).
 */
package com.garrovik.util;

import android.content.Context;

import com.garrovik.data.UnitSystem;
import com.garrovik.run.R;

import java.text.DateFormat;
import java.util.Date;

public class TimeOfDayFormatter extends UnitFormatter {

    private final DateFormat timeFormat;

    protected TimeOfDayFormatter(Context context, UnitSystem unitSystem) {
        super(context, unitSystem);
        // The format is fetched only once, so it reflects the user's 12/24-hour setting at
        // construction time, and instances cached by the factory keep that setting.
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    @Override
    public String formatValueWithUnit(Number value, Precision precision, FormatStyle format) {
        return formatValue(value, precision);
    }

    @Override
    public String formatUnit(Number value, FormatStyle format) {
        return "";
    }

    @Override
    public String formatValue(Number value, Precision precision) {
        // NONE returns an empty string without reading the value.
        if (precision == Precision.NONE) {
            return "";
        } else {
            return timeFormat.format(new Date(value.longValue()));
        }
    }

    @Override
    public String getHeaderName() {
        return context.getString(R.string.unit_type_formatter_time_header_name);
    }

}
