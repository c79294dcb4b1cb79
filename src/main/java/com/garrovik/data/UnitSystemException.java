/*
 * Checked exception thrown when a string names no known unit system.
 */
package com.garrovik.data;

public class UnitSystemException extends Exception {

	private static final long serialVersionUID = 7014524705658967753L;

	public UnitSystemException(String message) {
		super(message);
	}
	
}
