/*
 * Mutable record of one split of an activity: its number, the distance and time at which it began
 * and at which it last ended, a completion flag and the last waypoint seen. Totals and average
 * speed are not stored but recomputed on each call from the start and end fields, so they follow
 * every change made through the end setters.
 */
package com.garrovik.data;

/** Holds relevant data for a split */
public class ActiveSplit {
    private int mSplitNumber;
    private double mStartDistanceMeters;
    private long mStartTimeMillis;

    private double mEndDistance;
    private long mEndTimeMillis;

    private boolean mComplete;
    private Waypoint mLastWaypoint;

    /**
     * Opens a split that has covered nothing yet: end distance and end time copy the start values
     * and no waypoint is set, so both totals read zero until the end is moved.
     */
    public ActiveSplit(int splitNumber, double startDistanceMeters, long startTimeMillis) {
        mSplitNumber = splitNumber;

        mStartDistanceMeters = startDistanceMeters;
        // Initially same as start
        mEndDistance = startDistanceMeters;
        
        mStartTimeMillis = startTimeMillis;
        mEndTimeMillis = startTimeMillis;
        
        mComplete = false;
    }
    
    /**
     * Rebuilds a split from every field at once, including its completion state and last waypoint.
     */
    public ActiveSplit(int splitNumber, double startDistanceMeters, double endDistanceMeters, 
            long startTimeMillis, long endTimeMillis, boolean complete, Waypoint lastWaypoint) {
        mSplitNumber = splitNumber;

        mStartDistanceMeters = startDistanceMeters;
        mStartTimeMillis = startTimeMillis;
        
        mEndDistance = endDistanceMeters;
        mEndTimeMillis = endTimeMillis;
        
        mComplete = complete;
        mLastWaypoint = lastWaypoint;
    }

	public int getSplitNumber() {
		return mSplitNumber;
	}

	public void setSplitNumber(int splitNumber) {
		this.mSplitNumber = splitNumber;
	}

	public double getStartDistanceMeters() {
		return mStartDistanceMeters;
	}

	public void setStartDistanceMeters(double startDistanceMeters) {
		this.mStartDistanceMeters = startDistanceMeters;
	}

	public long getStartTimeMillis() {
		return mStartTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.mStartTimeMillis = startTimeMillis;
	}

	public double getEndDistanceMeters() {
		return mEndDistance;
	}

	public void setEndDistanceMeters(double endDistanceMeters) {
		this.mEndDistance = endDistanceMeters;
	}

	public long getEndTimeMillis() {
		return mEndTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.mEndTimeMillis = endTimeMillis;
	}

	public boolean isComplete() {
		return mComplete;
	}

	public void setComplete(boolean complete) {
		this.mComplete = complete;
	}

	public Waypoint getLastWaypoint() {
		return mLastWaypoint;
	}

	public void setLastWaypoint(Waypoint lastWaypoint) {
		this.mLastWaypoint = lastWaypoint;
	}

	public long getTotalTimeMillis() {
		return mEndTimeMillis - mStartTimeMillis;
	}

	public double getTotalDistanceMeters() {
		return mEndDistance - mStartDistanceMeters;
	}
	
	/**
	 * Metres divided by seconds, for example 1000 m over 250000 ms gives 1000 / 250.0 = 4.0; when
	 * end time equals start time the divisor is 0.0, so the result is NaN or infinite rather than
	 * an exception.
	 */
	public double getAvgSpeedMetersPerSecond() {
		return getTotalDistanceMeters() / (getTotalTimeMillis() / 1000.0);
	}
}
