/*
 * Five periods of the day, declared from morning to night; ordinal() follows this order.
 */
package com.garrovik.util;

public enum TimeOfDay {
	MORNING, LUNCH, AFTERNOON, EVENING, NIGHT;
}
