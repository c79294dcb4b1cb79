/*
 * Holds one compile-time value read by the API client.
 */
package com.garrovik;

/**
 * Build-time values for the API client.
 */
public final class Constants {

    /**
     * The value of the extra authorization header; null, so the header is not sent.
     */
    public static final String UNSET_VALUE = null;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Constants() {
    }
}
