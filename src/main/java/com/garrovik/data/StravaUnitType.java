package com.garrovik.data;

import com.google.a.b.al;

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
	 * Several server keys map to one type. For example "speed", "velocity" and "velocity_smooth"
	 * all give SPEED.
	 */
	private static final Map<String, StravaUnitType> KEY_MAP = al.<String, StravaUnitType>f().a(UNKNOWN.key, UNKNOWN)
			.a(DISTANCE.key, DISTANCE)
			.a(ELEVATION.key, ELEVATION)
			.a("elevation_gain", ELEVATION)
			.a("altitude", ELEVATION)
			.a(SPEED.key, SPEED)
			.a(HEARTRATE.key, HEARTRATE)
			.a(TIME.key, TIME)
			.a("elapsed_time", TIME)
			.a(TIME_OF_DAY.key, TIME_OF_DAY)
			.a(PACE.key, PACE)
			.a(POWER.key, POWER)
			.a(CADENCE.key, CADENCE)
			.a(CADENCE_FOOT.key, CADENCE_FOOT)
			.a(POWER_CALCULATED.key, POWER_CALCULATED)
			.a(GRADE.key, GRADE)
			.a(RANK.key, RANK)
			.a("velocity", SPEED)
			.a("velocity_smooth", SPEED)
			.a("watts", POWER)
			.a("watts_calc", POWER)
			.a("grade_smooth", GRADE)
			.a("distance_with_average_speed", DISTANCE)
			.a();

	/**
	 * Any key not in the map gives UNKNOWN rather than an error.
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
		return getKey();
	}
}
