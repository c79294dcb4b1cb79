/*
 * Keeps the splits of an activity and tells registered observers when they change. The constructor
 * opens split 1 at zero distance and zero time, so there is always a current split. Callers move
 * that split's end with updateCurrentSplit. finishCurrentSplit closes it and opens the next split
 * where it ended. Splits are stored newest first.
 */
package com.garrovik.data;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

/**
 * Internal helper for holding and managing splits.
 */
public class ActiveSplitList {

    public interface ChangeObserver {
        public void splitsChanged(ActiveSplitList splitList);
        public void currentSplitUpdated(ActiveSplitList splitList);
    }

	private List<ActiveSplit> mSplits = Lists.newArrayList();
	private ActiveSplit mCurrentSplit;
	/**
	 * A hash set holds each observer at most once, so registering the same observer twice returns
	 * false, and the order in which observers are notified is not fixed.
	 */
	private Set<ChangeObserver> mObservers = Sets.newHashSet();
	private DistanceUnit mSplitDistance;
	
	public ActiveSplitList(DistanceUnit splitDistance) {
		mSplitDistance = splitDistance;
		startNewSplit(0, 0);
	}

	public List<ActiveSplit> getSplitList(boolean mostRecentFirst) {
		// Returns the stored list itself when newest first is wanted, otherwise a reversed view of
		// it from Guava rather than a copy.
		return (mostRecentFirst) ? mSplits : Lists.reverse(mSplits);
	}

	public int getSplitCount() {
		return mSplits.size();
	}

	/**
	 * Split numbers count from 1 in creation order while the list is newest first, so with three
	 * splits number 1 sits at index 2 and number 3 at index 0; a number outside 1..count throws
	 * IndexOutOfBoundsException.
	 */
	public ActiveSplit getSplit(int splitNumber) {
		return mSplits.get(mSplits.size() - splitNumber);
	}	
	
	public boolean registerChangeObserver(ChangeObserver splitsListener) {
		return mObservers.add(splitsListener);
	}

	public boolean unregisterChangeObserver(ChangeObserver splitsListener) {
		return mObservers.remove(splitsListener);
	}

	public void updateCurrentSplit(double distanceMeters, long timeMillis, Waypoint lastWaypoint) {
		// Update details of the current split
		mCurrentSplit.setEndDistanceMeters(distanceMeters);
		mCurrentSplit.setEndTimeMillis(timeMillis);
		mCurrentSplit.setLastWaypoint(lastWaypoint);

		fireCurrentSplitUpdatedEvent();
	}

	public void finishCurrentSplit(double distanceMeters, long timeMillis, Waypoint lastWaypoint) {
		mCurrentSplit.setEndDistanceMeters(distanceMeters);
		mCurrentSplit.setEndTimeMillis(timeMillis);
		mCurrentSplit.setLastWaypoint(lastWaypoint);

		// Opening the next split marks this one complete and gives the new one the next number;
		// observers receive splitsChanged here, not currentSplitUpdated.
		startNewSplit(distanceMeters, timeMillis);

		fireSplitsChangedEvent();
	}

	public void fireCurrentSplitUpdatedEvent() {
		for (ChangeObserver l : mObservers)
			l.currentSplitUpdated(this);
	}

	public void fireSplitsChangedEvent() {
		for (ChangeObserver l : mObservers)
			l.splitsChanged(this);
	}

	public DistanceUnit getSplitDistance() {
		return mSplitDistance;
	}

	public ActiveSplit getCurrentSplit() {
		return mCurrentSplit;
	}
	
	private void startNewSplit(double startDistanceMeters, long startTimeMillis) {
		if (mCurrentSplit != null)
			// Mark the previous split as complete
			mCurrentSplit.setComplete(true);

		mCurrentSplit = new ActiveSplit(mSplits.size() + 1, startDistanceMeters, startTimeMillis);
		mSplits.add(0, mCurrentSplit);
	}
}
