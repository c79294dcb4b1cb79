/*
 * Checked exception carrying a message about a unit type.
 */
package com.garrovik.data;

public class StravaUnitTypeException extends Exception {

    private static final long serialVersionUID = -9090858262367970878L;

    public StravaUnitTypeException(String message) {
        super(message);
    }
}
