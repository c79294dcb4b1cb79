package com.garrovik.util;

/**
 * The FLOOR variants cut to one decimal instead of rounding.
 */
public enum Precision {
	NONE,
	INTEGRAL,
	DECIMAL,
	DECIMAL_FLOOR,
    // mimics DECIMAL_FLOOR but displays .0 for whole numbers for added clarity
    DECIMAL_FLOOR_VERBOSE
}
