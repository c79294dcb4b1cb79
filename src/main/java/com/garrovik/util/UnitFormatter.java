package com.garrovik.util;

import android.content.Context;

import com.garrovik.data.UnitSystem;

/**
 * Abstract class used to format and convert a Number value into a human-readable string value
 */
public abstract class UnitFormatter {
	
	protected UnitSystem unitSystem;
	protected Context context;
	
	protected UnitFormatter(Context context, UnitSystem unitSystem) {
		this.unitSystem = unitSystem;
		this.context = context;
	}

    /**
     * Any unit system other than METRIC, including null, counts as non-metric.
     */
    protected boolean isMetric() {
        return unitSystem == UnitSystem.METRIC;
    }
	
	/**
	 * Null values and each Precision are handled by the subclasses.
	 */
	public abstract String formatValue(Number value, Precision precision);
	public abstract String formatValueWithUnit(Number value, Precision precision, FormatStyle style);
	public abstract String formatUnit(Number value, FormatStyle format);
	public abstract String getHeaderName();
}
