/*
 * Declares an empty package-private class; it has no fields, methods or behavior.
 */
package com.garrovik;

class ZephyrPlaceholder {
	
}
