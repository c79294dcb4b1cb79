/*
 * Creates and caches unit formatters, one for each formatter class and unit system. Callers can
 * name a formatter class, ask by StravaUnitType, which maps each supported type to its class, or
 * pass an imperial flag that picks the unit system. Every path ends in the synchronized
 * class-based method that owns the cache.
 */
package com.garrovik.util;

import android.content.Context;

import com.google.common.collect.Maps;
import com.garrovik.data.StravaUnitType;
import com.garrovik.data.StravaUnitTypeException;
import com.garrovik.data.UnitSystem;

import java.util.Map;

public class UnitFormatterFactory {
	
	/**
	 * Entries are never removed, and each cached formatter keeps the Context it was first built
	 * with. Later calls for the same key ignore their context argument.
	 */
	private static final Map<FormatterKey, UnitFormatter> cache = Maps.newHashMap();
	
	/**
	 * Synchronization guards the shared HashMap, so concurrent first requests for the same key
	 * build only one formatter.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized<T extends UnitFormatter> T  getFormatter (Context context, Class<T> clazz, UnitSystem unitSystem) throws StravaUnitTypeException {
		FormatterKey key = new FormatterKey(clazz, unitSystem);
		UnitFormatter formatter = null;
		
		if (cache.containsKey(key)) {
			formatter = cache.get(key);
		}
		else {
			if (clazz.equals(DistanceFormatter.class)) {
				formatter = new DistanceFormatter(context, unitSystem);
			}
			else if (clazz.equals(ElevationFormatter.class)) {
				formatter = new ElevationFormatter(context, unitSystem);
			}
			else if (clazz.equals(TimeFormatter.class)) {
				formatter = new TimeFormatter(context, unitSystem);
			}
			else if (clazz.equals(RankFormatter.class)) {
				formatter = new RankFormatter(context, unitSystem);
			}
			else if (clazz.equals(GradeFormatter.class)) {
				formatter = new GradeFormatter(context, unitSystem);
            }
			else if (clazz.equals(HeartRateFormatter.class)) {
                formatter = new HeartRateFormatter(context, unitSystem);
            } 
			else if (clazz.equals(TimeOfDayFormatter.class)) {
                formatter = new TimeOfDayFormatter(context, unitSystem);
            } 						
			else {
				// An unsupported class throws before the put, so a failed request leaves nothing
				// in the cache.
				throw new StravaUnitTypeException("Formatter for StravaUnitType " + clazz + " not supported");
			}
			cache.put(key, formatter);
		}
		
		// The unchecked cast holds because each branch builds exactly the requested class, and
		// cached entries were stored under that same class.
		return (T)formatter;
	}
	
	public static UnitFormatter getFormatter (Context context, StravaUnitType unitType, UnitSystem unitSystem) throws StravaUnitTypeException {
		UnitFormatter formatter;
		
		// Any StravaUnitType constant not listed here reaches the default and throws
		// StravaUnitTypeException.
		switch (unitType) {
		case DISTANCE:
			formatter = getFormatter(context, DistanceFormatter.class, unitSystem);
			break;
		case ELEVATION:
			formatter = getFormatter(context, ElevationFormatter.class, unitSystem);
			break;
		case TIME:
			formatter = getFormatter(context, TimeFormatter.class, unitSystem);
			break;
        case TIME_OF_DAY:
            formatter = getFormatter(context, TimeOfDayFormatter.class, unitSystem);
            break;
		case RANK:
			formatter = getFormatter(context, RankFormatter.class, unitSystem);
			break;
		case GRADE:
			formatter = getFormatter(context, GradeFormatter.class, unitSystem);
			break;
        case HEARTRATE:
            formatter = getFormatter(context, HeartRateFormatter.class, unitSystem);
            break;
		default:
			throw new StravaUnitTypeException("Formatter for StravaUnitType " + unitType + " not supported");
		}
		
		return formatter;
	}
	
	public static UnitFormatter getFormatter (Context context, StravaUnitType unitType, boolean imperial) throws StravaUnitTypeException {
		// true selects IMPERIAL and false selects METRIC, so no other UnitSystem value can be
		// reached through this overload.
		return getFormatter(context, unitType, imperial ? UnitSystem.IMPERIAL : UnitSystem.METRIC);
	}
	
	/**
	 * Use this method only when you are absolutely sure that getFormatter does not throw an exception.
	 */
	public static UnitFormatter getFormatterUnchecked (Context context, StravaUnitType unitType, boolean imperial) {
		try {
			return getFormatter(context, unitType, imperial ? UnitSystem.IMPERIAL : UnitSystem.METRIC);
		} catch (StravaUnitTypeException e) {
			// The checked exception is wrapped as the cause of an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
