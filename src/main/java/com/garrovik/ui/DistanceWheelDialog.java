package com.garrovik.ui;

import android.content.Context;

import com.garrovik.run.R;
import com.garrovik.util.GeoUtils;

/**
 * Represents a wheel picker dialog for choosing distances. The distance is selected with a whole part wheel, a tenths
 * wheel and a unit wheel to select between miles and kilometers. The distance returned will be represented in meters
 * along with a flag to indicate whether the distance is in imperial or metric units.
 */
public class DistanceWheelDialog extends WheelPickerDialog {

	/**
	 * Null until setupWheels runs; getDistance and isImperial need it to have run.
	 */
	private ThousandsWheelPicker wholeWheel = null;
	private DecimalWheelPicker decimalWheel = null;
	private DistanceUnitWheel unitWheel = null;
	/**
	 * Always stored in meters, whatever unit the wheels show.
	 */
	private double distance;

	/**
	 * Creates a new wheel picker dialog with given context and listener and an initial distance of zero.
	 */
	public DistanceWheelDialog(Context context, OnWheelPickedListener listener) {
		this(context, listener, 0.0);
	}

	/**
	 * Creates a new wheel picker dialog with given context and listener and an initial distance value in meters. The
	 * wheels show the distance in the unit selected by the unit wheel.
	 *
	 * @param distance initial option value
	 */
	public DistanceWheelDialog(Context context, OnWheelPickedListener listener, final double distance) {
		super(context, listener);
		this.distance = distance;
	}

	/**
	 * Sets the distance in meters. Calling this method will affect the internal whole and decimal part wheels.
	 */
	public void setDistance(final double distance) {
		this.distance = distance;
		this.updateWheels();
	}

	/**
	 * Returns the selected distance represented in meters.
	 */
	public double getDistance() {
		// Both wheel values are summed as one number in the selected unit, e.g. 5 and 0.3 km gives
		// 5.3, which becomes 5300 m.
		double distance = wholeWheel.getValue() + decimalWheel.getValue();
		return isImperial() ? GeoUtils.milesToMeters(distance) : distance * 1000;
	}

	/**
	 * Indicates whether the distance option selected by the wheels is intended to be treated as a metric or imperial
	 * unit. When the value of this method is false the selected distance is in kilometers, otherwise the value is
	 * treated as miles.
	 */
	public boolean isImperial() {
		// The unit wheel's position, not the preference, decides the unit once the dialog is set
		// up.
		return unitWheel.isMilesSelected();
	}

	@Override
	protected String getTitle() {
		return getContext().getString(R.string.wheel_dialog_distance_title);
	}

	@Override
	protected void setupWheels() {
		wholeWheel = new ThousandsWheelPicker(this, getContext(), addWheelRow());
		decimalWheel = new DecimalWheelPicker(this, getContext(), addWheelRow(), true);
		unitWheel = new DistanceUnitWheel(this, getContext(), addWheelRow());

		wholeWheel.setupAdapter(getContext());
		decimalWheel.setupAdapter(getContext());
		unitWheel.setupAdapter(getContext());

		// The stored distance is applied only after all three adapters exist.
		updateWheels();
	}

	/**
	 * Updates wheel values based off current distance value
	 */
	private void updateWheels() {
		// Returns silently when called before setupWheels.
		if (wholeWheel == null || decimalWheel == null || unitWheel == null) {
			return;
		}

		// The unit wheel is read first so the conversion matches the unit being shown.
		double distance = isImperial() ? GeoUtils.metersToMiles(this.distance) : GeoUtils.metersToKilometers(this.distance);
		long tenths = Math.round(distance * 10);
		int whole = (int) (tenths / 10);
		// Rounds to the nearest tenth: 5.37 km gives a whole part of 5 and tenths of 4.
		int dec = (int) (tenths % 10);

		wholeWheel.setValue(whole);
		decimalWheel.setValue(dec);
	}
}
