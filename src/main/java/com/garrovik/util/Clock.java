/*
 * Declares wall-clock time and two SystemClock counters as one interface, so code reads time
 * through whichever implementation ClockProvider hands out.
 */
package com.garrovik.util;

public interface Clock {
    /**
     * @see System#currentTimeMillis()
     */
    public long currentTimeMillis();

    /**
     * @see android.os.SystemClock#uptimeMillis()
     */
    public long uptimeMillis();

    /**
     * @see android.os.SystemClock#elapsedRealtime()
     */
    public long elapsedRealtime();
}
