/*
 * Single-value wheel holding the per-mile or per-km label, picked from the units preference when
 * the wheel is built. It uses the same label choice as the pace dialog title.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

/**
 * Wheel showing the pace unit label.
 */
class UnitWheelPicker extends SingleValueWheelPicker
{
	final PacePickerDialog owner;

	public UnitWheelPicker(final PacePickerDialog owner, Context context, WheelViews wheel)
	{
		super(owner, context, wheel, StravaPreference.isStandardUnits()
				? context.getString(R.string.wheel_mile_slash_label)
				: context.getString(R.string.wheel_km_slash_label));
		this.owner = owner;
	}
}
