/*
 * Lists the named best-effort distances in meters, each paired with the string resource BestEffort
 * shows for it.
 */
package com.garrovik.data;

import com.garrovik.run.R;

enum SupportedEffort
{
    // In ascending order of distance
    FOUR_HUNDRED_METERS(400, R.string.best_effort_400_meters),
    HALF_MILE(805, R.string.best_effort_half_mile),
    ONE_MILE(1609, R.string.best_effort_mile),
    TWO_MILES(3219, R.string.best_effort_two_miles),
    TEN_MILES(16090, R.string.best_effort_ten_miles),
    HALF_MARATHON(21097, R.string.best_effort_half_marathon),
    MARATHON(42195, R.string.best_effort_marathon),
    ;
    /**
     * Any two entries differ by far more than two meters, so at most one can sit within the
     * one-meter tolerance of a given distance.
     */
    final int distanceInMeters;
    final int stringResourceId;

    SupportedEffort(int distanceInMeters, int stringResourceId)
    {
        this.distanceInMeters = distanceInMeters;
        this.stringResourceId = stringResourceId;
    }
}
