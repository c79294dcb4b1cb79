/*
 * Holds one effort's data (ids of its activity and athlete, its segment, PR and KOM ranks,
 * distance, elapsed and moving times and start date) as a Serializable bean that is read and
 * written through getters and setters. Times are kept as doubles but exposed as whole ints, and
 * the segment getter never returns null.
 */
package com.garrovik.data;

import android.content.res.Resources;

import java.io.Serializable;

public class Effort implements Serializable {

    private static final long serialVersionUID = -8121960403808612036L;

    private long id;
    private String name;
    private IdOnly activity;
    private IdOnly athlete;
    private Segment segment;
    private int prRank;
    private int komRank;
    private double distance;
    /**
     * Times are held as double, but the accessors take and return int, so only whole values
     * round-trip; a stored 125.9 reads back as 125 because the cast truncates.
     */
    private double elapsedTime;
    private double movingTime;
    private String startDate;
    private int resourceState;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getResourceState() {
        return resourceState;
    }

    public void setResourceState(int resourceState) {
        this.resourceState = resourceState;
    }

    public String getDisplayName(Resources res) {
        return getName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IdOnly getActivity() {
        return activity;
    }

    public void setActivity(IdOnly activity) {
        this.activity = activity;
    }

    public IdOnly getAthlete() {
        return athlete;
    }

    public void setAthlete(IdOnly athlete) {
        this.athlete = athlete;
    }

    public int getKOMRank() {
        return komRank;
    }

    public void setKOMRank(int rank) {
        this.komRank = rank;
    }

    public int getPRRank() {
        return prRank;
    }

    public void setPRRank(int rank) {
        this.prRank = rank;
    }

    public int getElapsedTime() {
        return (int)elapsedTime;
    }

    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getMovingTime() {
        return (int)movingTime;
    }

    public void setMovingTime(int movingTime) {
        this.movingTime = movingTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Never returns null: when no segment is set, each call builds a new Segment without storing
     * it, so changes made to that object are not kept.
     */
    public Segment getSegment() {
        return segment == null ? new Segment() : segment;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

}
