/*
 * Defines read access to aggregate activity totals, each returned as a boxed number.
 */
package com.garrovik.data;

public interface ActivityStats {

    public Double getDistance();

    public Integer getElapsedTime();

    public Integer getCount();

    public Double getElevationGain();

    public Integer getMovingTime();

    public Integer getAchievementCount();
}
