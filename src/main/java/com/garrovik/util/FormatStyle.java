/*
 * Levels of unit text a formatter adds: none, short, or long.
 */
package com.garrovik.util;

public enum FormatStyle {
	NONE,
	SHORT,
	LONG
}
