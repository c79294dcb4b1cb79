/*
 * Holds one split's figures as a serializable bean. Times are stored as double but read and
 * written as int, and average speed is derived from distance and moving time.
 */
package com.garrovik.data;

import java.io.Serializable;

public class Split implements Serializable {

    private static final long serialVersionUID = -6389347712064251615L;
    
    private double distance;
    private double elapsedTime;
    private int split;
    private double elevationDifference;
    private double movingTime;
    private double averageHeartrate;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Truncates toward zero, so a stored 62.8 reads as 62.
     */
    public int getElapsedTime() {
        return (int)elapsedTime;
    }

    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public double getElevationDifference() {
        return elevationDifference;
    }

    public void setElevationDifference(double elevationDifference) {
        this.elevationDifference = elevationDifference;
    }

    public int getMovingTime() {
        return (int)movingTime;
    }

    public void setMovingTime(int movingTime) {
        this.movingTime = movingTime;
    }

    public int getSplit() {
        return split;
    }

    public void setSplit(int split) {
        this.split = split;
    }

    public double getAverageHeartrate() {
        return averageHeartrate;
    }

    public void setAverageHeartrate(double averageHeartrate) {
        this.averageHeartrate = averageHeartrate;
    }

    public double getAverageSpeed() {
        // Divides distance by moving time, so 1000 over 250 gives 4.0. A zero or negative moving
        // time yields Double.MAX_VALUE instead of dividing by zero.
        return movingTime <= 0 ? Double.MAX_VALUE : distance / movingTime;
    }
}
