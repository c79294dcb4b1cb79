/*
 * Turns unit key strings into a fixed set of unit types. Several alternate keys map to one type,
 * and any unrecognised key gives UNKNOWN.
 */
package com.garrovik.data;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum StravaUnitType {
	UNKNOWN ("unknown"),
	DISTANCE ("distance"),
	ELEVATION ("elevation"),
	SPEED ("speed"),
	HEARTRATE ("heartrate"),
	TIME ("time"),
	TIME_OF_DAY ("time_of_day"),
	PACE ("pace"),
	POWER ("power"),
	CADENCE ("cadence"),
	CADENCE_FOOT ("cadence_foot"),
	POWER_CALCULATED ("power_calculated"),
	GRADE ("grade"),
	RANK ("rank");

	private String key;
	StravaUnitType(String key) {
		this.key = key;
	}

	/**
	 * Holds each constant's own key plus aliases, such as "watts" and "watts_calc" both mapping to
	 * POWER. ImmutableMap's build() fails on a repeated key, so each alias string must be unique
	 * or the enum cannot initialise.
	 */
	private static final Map<String, StravaUnitType> KEY_MAP = ImmutableMap.<String, StravaUnitType>builder().put(UNKNOWN.key, UNKNOWN)
			.put(DISTANCE.key, DISTANCE)
			.put(ELEVATION.key, ELEVATION)
			.put("elevation_gain", ELEVATION)
			.put("altitude", ELEVATION)
			.put(SPEED.key, SPEED)
			.put(HEARTRATE.key, HEARTRATE)
			.put(TIME.key, TIME)
			.put("elapsed_time", TIME)
			.put(TIME_OF_DAY.key, TIME_OF_DAY)
			.put(PACE.key, PACE)
			.put(POWER.key, POWER)
			.put(CADENCE.key, CADENCE)
			.put(CADENCE_FOOT.key, CADENCE_FOOT)
			.put(POWER_CALCULATED.key, POWER_CALCULATED)
			.put(GRADE.key, GRADE)
			.put(RANK.key, RANK)
			.put("velocity", SPEED)
			.put("velocity_smooth", SPEED)
			.put("watts", POWER)
			.put("watts_calc", POWER)
			.put("grade_smooth", GRADE)
			.put("distance_with_average_speed", DISTANCE)
			.build();

	/**
	 * For example, "elapsed_time" gives TIME and "foo" gives UNKNOWN. A null key also gives
	 * UNKNOWN, because the immutable map reports no null key.
	 */
	public static StravaUnitType unitTypeFromString(String unitKey) {
		StravaUnitType unitType = UNKNOWN;
		if (KEY_MAP.containsKey(unitKey)) {
			unitType = KEY_MAP.get(unitKey);
		}
		return unitType;
	}
	
	public String getKey() {
		return this.key;
	}

	@Override
	public String toString() {
		// String conversion yields the key, such as "time_of_day", rather than the constant name.
		return getKey();
	}
}
