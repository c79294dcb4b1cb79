/*
 * Maps each distance unit to its length in meters, e.g. MILE to 1609.344.
 */
package com.garrovik.data;

public enum DistanceUnit {
    MILE (1609.344d),
    KM(1000.0d);

    private final double mMeters;

    private DistanceUnit(double meters) {
        this.mMeters = meters;
    }

    public double getMeters() {
        return mMeters;
    }
}
