/*
 * Fixed limits exposed as static getters with hard-coded return values, so every call yields the
 * same number and nothing is read at run time.
 */
package com.garrovik.util;

public class AppLimits {

    public static int getTimeout() {
        return 300000;
    }

    public static int getShortTimeout() {
        return 30000;
    }

    /**
     * Same value as getTimeout, returned as a long.
     */
    public static long getLongTimeout() {
        return 300000L;
    }

    public static int getMaxHorizontalAccuracy() {
        return 150;
    }

    public static int getMinWaypointInterval() {
        return 0;
    }

    public static int getMaxValue() {
        return Integer.MAX_VALUE;
    }

    public static int getMinWaypointDistance() {
        return 0;
    }
}
