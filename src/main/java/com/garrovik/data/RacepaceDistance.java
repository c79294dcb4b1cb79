/*
 * Lists standard race distances in whole meters, each with a string resource for its label, and
 * maps between meters, localized labels and enum values. Each lookup scans values() in declaration
 * order and falls back to TEN_K when nothing matches.
 */
package com.garrovik.data;

import android.content.res.Resources;

import com.garrovik.run.R;

public enum RacepaceDistance {
	ONE_MILE(1609, R.string.racepace_distance_one_mile),
	FIVE_K(5000, R.string.racepace_distance_five_kilometers),
	TEN_K(10000, R.string.racepace_distance_ten_kilometers),
	HALF(21097, R.string.racepace_distance_half_marathon),
	MARATHON(42195, R.string.racepace_distance_marathon);

	private final int meters;
	private final int displayStringResource;

	RacepaceDistance(int distanceInMeters, int displayStringResource) {
		meters = distanceInMeters;
		this.displayStringResource = displayStringResource;
	}

	public int getMeters() {
		return meters;
	}

	public String getDisplayString(Resources resources) {
		return resources.getString(displayStringResource);
	}

	/**
	 * Labels are compared ignoring case, so displayString must be non-null; a label that matches
	 * nothing yields 10000.
	 */
	public static int getMetersFromDisplayString(Resources resources, String displayString) {
		for (RacepaceDistance distance : RacepaceDistance.values()) {
			if (displayString.equalsIgnoreCase(distance.getDisplayString(resources))) {
				return distance.getMeters();
			}
		}

		return RacepaceDistance.TEN_K.getMeters();
	}

	public static String getDisplayStringFromMeters(Resources resources, int meters) {
		return getRacepaceDistanceFromMeters(meters).getDisplayString(resources);
	}

	/**
	 * Needs an exact match: 5000 gives FIVE_K, while 5001 or 1600 falls back to TEN_K.
	 */
	public static RacepaceDistance getRacepaceDistanceFromMeters(int meters) {
		for (RacepaceDistance distance : RacepaceDistance.values()) {
			if (meters == distance.getMeters()) {
				return distance;
			}
		}

		return RacepaceDistance.TEN_K;
	}

	/**
	 * Index i of the result holds the label of values()[i], so a chosen position maps back to its
	 * enum by the same index.
	 */
	public static String[] getDisplayStringArray(Resources resources) {
		String[] returnArr = new String[RacepaceDistance.values().length];
		for (int i = 0; i < returnArr.length; i++) {
			returnArr[i] = RacepaceDistance.values()[i].getDisplayString(resources);
		}
		return returnArr;
	}
}
