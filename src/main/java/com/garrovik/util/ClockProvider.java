package com.garrovik.util;

public abstract class ClockProvider {
    /**
     * Nothing in this class reassigns it, so getClock always returns this DeviceClock.
     */
    private static Clock clock = new DeviceClock();

    /**
     * Obtain the clock in use, a {@link DeviceClock}.
     */
    public static Clock getClock() {
        return clock;
    }
}
