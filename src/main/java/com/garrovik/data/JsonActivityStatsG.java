package com.garrovik.data;

import java.io.Serializable;

/**
 * Summary figures as Gson reads them from an athlete's totals (distance, elapsed_time, count,
 * elevation_gain, moving_time, achievement_count). A figure the server left out reads as null.
 */
public class JsonActivityStatsG implements ActivityStats, Serializable {

    private Double distance;
    private Integer elapsedTime;
    private Integer count;
    private Double elevationGain;
    private Integer movingTime;
    private Integer achievementCount;

    @Override
    public Double getDistance() {
        return distance;
    }

    @Override
    public Integer getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public Integer getCount() {
        return count;
    }

    @Override
    public Double getElevationGain() {
        return elevationGain;
    }

    @Override
    public Integer getMovingTime() {
        return movingTime;
    }

    @Override
    public Integer getAchievementCount() {
        return achievementCount;
    }

    /**
     * Holds no figures.
     */
    public static final JsonActivityStatsG EMPTY = new JsonActivityStatsG();
}
