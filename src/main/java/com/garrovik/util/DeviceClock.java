package com.garrovik.util;

import android.os.SystemClock;

/**
 * A clock that simply calls built-in methods on {@link System} and {@link SystemClock}.
 */
public class DeviceClock implements Clock {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * uptimeMillis pauses in deep sleep, while elapsedRealtime keeps counting. Use elapsedRealtime
     * for intervals that may span sleep.
     */
    @Override
    public long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
