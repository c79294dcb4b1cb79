/*
 * Wheel dialog for choosing a pace as minutes and seconds per mile or per kilometre, depending on
 * the units preference. The duration in seconds is kept in a field and split onto the wheels once
 * setupWheels has built them. getDuration reads the wheels back rather than the field.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

/**
 * Pace chooser dialog.
 */
public class PacePickerDialog extends WheelPickerDialog
{
	/**
	 * Seconds per distance unit, which only updateWheels pushes to the wheels.
	 */
	private long duration = 0L;

	private MinuteWheelPicker minutesWheel = null;
	private SecondWheelPicker secondsWheel = null;
	private UnitWheelPicker unitWheel = null;

	public PacePickerDialog(
			Context context,
			OnWheelPickedListener listener,
			long duration)
	{
		super(context, listener);
		this.duration = duration;
	}

	public PacePickerDialog(
			Context context,
			OnWheelPickedListener listener)
	{
		this(context, listener, 0L);
	}

	/**
	 * Changes the duration displayed in the pace picker.
	 *
	 * @param seconds The new duration in seconds
	 */
	public void setDuration(final long seconds)
	{
		duration = seconds;
		updateWheels();
	}

	/**
	 * Returns the duration that is currently displayed in the pace picker.
	 *
	 * @return The current seconds
	 */
	public long getDuration()
	{
		// The value is read from the wheels, so it reflects what the user dialled, e.g. 5 and 25
		// give 325.
		return (minutesWheel.getValue() * 60) + secondsWheel.getValue();
	}

	@Override
	protected String getTitle()
	{
		final int labelID = StravaPreference.isStandardUnits()
				? R.string.wheel_mile_slash_label
				: R.string.wheel_km_slash_label;
		final String slashUnitLabel = getContext().getString(labelID);
		return getContext().getString(R.string.wheel_dialog_pace_title, slashUnitLabel);
	}

	@Override
	protected void setupWheels()
	{
		minutesWheel = new MinuteWheelPicker(this, getContext(), addWheelRow(), true, false);
		secondsWheel = new SecondWheelPicker(this, getContext(), addWheelRow(), true, true);
		unitWheel = new UnitWheelPicker(this, getContext(), addWheelRow());
		minutesWheel.setupAdapter(getContext());
		secondsWheel.setupAdapter(getContext());
		unitWheel.setupAdapter(getContext());
		updateWheels();
	}

	private void updateWheels()
	{
		// Nothing happens until all three wheels exist, so a setDuration call before setup just
		// stores the value.
		if (minutesWheel != null && secondsWheel != null && unitWheel != null)
		{
			// For example, 325 seconds splits into 5 minutes and 25 seconds, and the unit wheel is
			// left alone.
			final long minutes = duration / 60L;
			final long seconds = duration - (minutes * 60L);
			minutesWheel.setValue((int) minutes);
			secondsWheel.setValue((int) seconds);
		}
	}
}
