package com.garrovik.ui;

import android.content.Context;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

class DistanceUnitWheel extends WheelPickerBase {
	final DistanceWheelDialog owner;

	public DistanceUnitWheel(DistanceWheelDialog owner, Context context, WheelViews views) {
		super(owner, context, views);
		this.owner = owner;
	}

	/**
	 * Sets the wheel to be in miles mode or kilometers mode.
	 * @param isMilesSelected true for miles, false for kilometers
	 */
	public void setMilesSelected(boolean isMilesSelected) {
		// Index 0 is miles and 1 is kilometers. This must match the order of the labels in
		// setupAdapter.
		views.wheel.setCurrentItem(isMilesSelected ? 0 : 1);
	}

	/**
	 * Returns true if this wheel is set to miles.
	 * @return true if miles, false otherwise.
	 */
	public boolean isMilesSelected() {
		return views.wheel.getCurrentItem() == 0;
	}

	@Override
	protected void setupAdapter(Context context) {
		final String[] mMilesValues = new String[]{
				context.getString(R.string.wheel_mile_label),
				context.getString(R.string.wheel_km_label),
		};
		views.wheel.setViewAdapter(new StringWheelAdapter(owner, context, mMilesValues));
		// The default unit comes from the standard-units preference and is reapplied each time the
		// adapter is set up.
		setMilesSelected(StravaPreference.isStandardUnits());
	}
}
