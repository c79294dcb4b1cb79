package com.garrovik.data;

import android.location.Location;

import com.google.common.collect.Maps;
import com.garrovik.StravaApplication;
import com.garrovik.persistence.Gateway;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.AppLimits;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.GeoUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * An activity that may be in-progress or already ended.
 */
public class ActiveActivity {
    public static final String TAG = "ActiveActivity";

    /**
     * The maximum window for adjusting start date based on first waypoint.
     */
    private static final int MAX_ADJUST_START_DATE_WINDOW = 2 * 24 * 60 * 60 * 1000; // 2 days.

    private final IRepository mRepo;
    private final long mStartTimestamp;
    private final long mStartElapsedTime;
    private final Map<DistanceUnit, ActiveSplitList> mSplitLists = Maps.newHashMap();

    // State data.
    private final Gateway mGateway;
    private Waypoint mLastGoodWaypoint;
    private Waypoint mLastWaypoint;
    /**
     * -1 means not paused. Any other value is the elapsedRealtime at which the current pause
     * began.
     */
    private long mPausedElapsedTime = -1;
    private long mTotalPausedTime = 0;

    private Waypoint mPenultimateGoodWaypoint;
    private int mWaypointCount = 0;
    private int mUnfilteredWaypoints = 0;

    /**
     * Only addPoint takes this lock. The other methods read and write state without it.
     */
    private final Object mLock = new Object();

    private UnsyncedActivity mActivity;

    /**
     * Creates new activity.
     * @param repo data access/modify repository
     * @param gateway The gateway that is used to save the activity
     * @param startTimestamp The timestamp when the activity started.
     * @param startElapsedTime The elapsed time in ms when activity started.
     */
    public ActiveActivity(IRepository repo, Gateway gateway, long startTimestamp, long startElapsedTime) {
        mRepo = repo;
        mGateway = gateway;

        // Create db item.
        mActivity = new UnsyncedActivity(startTimestamp);
        // The activity row is saved before any waypoint can be added.
        mGateway.saveUnsyncedActivityToDB(mActivity);

        mStartTimestamp = startTimestamp;
        mStartElapsedTime = startElapsedTime;
        initSplitLists();
    }

    /**
     * Restores existing activity.
     *
     * @param repo data access/modify repository
     * @param gateway Data access
     * @param loadedActivity The loaded activity.
     */
    public ActiveActivity(IRepository repo, Gateway gateway, UnsyncedActivity loadedActivity) {
        mRepo = repo;
        mGateway = gateway;
        mActivity = loadedActivity;
        // Must run before the clock is restored, because mLastWaypoint is read below.
        recalculateSplitsAndLastWaypoints();
        // Restore the clock offsets from the activity when it has waypoints.
        if (mRepo.getFirstWaypoint(mActivity.getGuid()) != null) {
            mStartTimestamp = mActivity.getStartTimestamp();
            // Maps the stored wall-clock start onto the elapsedRealtime base. For example, a start
            // 600,000 ms ago with elapsedRealtime now 50,000,000 gives a start elapsed time of
            // 49,400,000. A wall-clock change since the start shifts this value.
            mStartElapsedTime = ClockProvider.getClock().elapsedRealtime() - (ClockProvider.getClock().currentTimeMillis() - mStartTimestamp);

            // Init total paused time by fudging this calculation:
            // (current time - paused time - start time).
            final long timeAgo = ClockProvider.getClock().elapsedRealtime() - mStartElapsedTime;
            if (mLastWaypoint == null) {
                throw new IllegalStateException(
                        "mLastWaypoint should not have been null since we have at least one waypoint.");
            }
            // All time after the last waypoint counts as paused. For example, a start 600,000 ms
            // ago with the last point at 540,000 ms elapsed gives 60,000 ms of paused time.
            mTotalPausedTime = timeAgo - mLastWaypoint.getElapsedTime(mActivity);
        } else {
            // Use current timestamp since there are no waypoints for this activity.
            mStartTimestamp = ClockProvider.getClock().currentTimeMillis();
            // With no waypoints, both clocks restart from now and the stored start timestamp is
            // not used.
            mStartElapsedTime = ClockProvider.getClock().elapsedRealtime();
        }
    }

    /**
     * Creates a new empty active activity.
     */
    public ActiveActivity(IRepository repo, Gateway gateway) {
        this(repo, gateway, ClockProvider.getClock().currentTimeMillis(), ClockProvider.getClock().elapsedRealtime());
    }

    public UnsyncedActivity getActivity() {
        return mActivity;
    }

    /**
     * @return Returns the distance traveled.
     */
    public double getDistance() {
        return mActivity.getDistance();
    }

    /**
     * @return The average speed.
     */
    public double getAverageSpeed() {
        return mActivity.getAverageSpeed();
    }

    public String getName() {
        return mActivity.getName();
    }

    public String getType() {
        return mActivity.getType();
    }

    public void setName(String name) {
        mActivity.setName(name);
    }

    public void setType(String type) {
        mActivity.setType(type);
    }

    public void setGear(String gear) {
        mActivity.setGear(gear);
    }

    public void setIsPrivate(boolean isPrivate) {
        mActivity.setIsPrivate(isPrivate);
    }

    public void setShouldFacebookShare(boolean shouldFacebookShare) {
        mActivity.setShouldFacebookShare(shouldFacebookShare);
    }

    /**
     * @return Returns the number of waypoints this activity has.
     */
    public int getWaypointCount() {
        return mWaypointCount;
    }

    /**
     * @return Gets the temp id of this activity.
     */
    public String getGuid() {
        return mActivity.getGuid();
    }

    /**
     * Call this to remove all data for this activity from the local store.
     */
    public void delete() {
        mGateway.deleteUnsyncedActivity(mActivity.getGuid());
        // After this, only isEmpty, hasAcceptedPoints, pause and resume tolerate the null
        // activity.
        mActivity = null;
    }

    /**
     * @return The number of milliseconds since the last waypoint in this activity.
     */
    public long getTimeSinceLastPoint() {
        final long startTime = mActivity.getStartTimestamp();
        final long lastTs = (mLastWaypoint != null) ? mLastWaypoint.getTimestamp() : startTime;
        // Math.abs keeps the age non-negative if the wall clock moved backwards.
        return Math.abs(ClockProvider.getClock().currentTimeMillis() - lastTs);
    }

    /**
     * Call this to end the activity: stores the elapsed time, adjusts the start date
     * and saves the activity.
     */
    public void end() {
        mActivity.end();
        // Stored in seconds, truncated. For example, 61,999 ms becomes 61.
        mActivity.setElapsedTime(getElapsedTime() / 1000);
        // The start date must be adjusted before update() saves the activity.
        updateStartDate();
        update();
    }

    /**
     * @return Gets the elapsed time for this activity, in milliseconds, minus any paused time.
     */
    public long getElapsedTime() {
        final long endElapsedTime = (isPaused() ? mPausedElapsedTime : ClockProvider.getClock().elapsedRealtime());
        // While paused, the pause start is used, so elapsed time stops growing.
        return endElapsedTime - mStartElapsedTime - mTotalPausedTime;
    }

    public boolean isEmpty() {
        return mActivity == null || mWaypointCount == 0;
    }

    /**
     * @return Returns whether this activity has any accepted points.
     */
    public boolean hasAcceptedPoints() {
        return mActivity != null && mUnfilteredWaypoints > 0;
    }

    public void pause() {
        // A repeated pause() keeps the original pause start.
        if (mPausedElapsedTime == -1) {
            mPausedElapsedTime = ClockProvider.getClock().elapsedRealtime();
        }
    }

    public void resume() {
        if (mPausedElapsedTime > -1) {
            if (mActivity != null && mLastWaypoint != null) {
                // Add pause in last point.
                mLastWaypoint.setPaused();
                // The point before the gap is flagged as paused and saved again.
                mRepo.updateWaypoint(mLastWaypoint);
            }
            // The length of this pause is added to the running total, which getElapsedTime
            // subtracts.
            mTotalPausedTime += (ClockProvider.getClock().elapsedRealtime() - mPausedElapsedTime);
            mPausedElapsedTime = -1;
        }
    }

    public boolean isPaused() {
        return mPausedElapsedTime != -1;
    }
    
    /**
     * Build and add a point based on the given location.
     *
     * @param location Location to build point from and append.
     * @return The added waypoint, or null if none was added.
     */
    public Waypoint addPoint(Location location) {
        // Ignore points when paused.
        if (isPaused()) {
            // Points arriving while paused are dropped entirely, not stored as filtered.
            return null;
        }
        // Do point stuff synchronized
        synchronized (mLock) {
            Waypoint waypoint = new Waypoint(location);
            waypoint.setDeviceTime(getAdjustedCurrentTime());
            waypoint.setElapsedTime(getElapsedTime());
            // update distance and fill in activity settings
            boolean distanceUpdated = waypoint.getHorizontalAccuracy() > AppLimits.getMaxHorizontalAccuracy() ? false : updateDistanceAndAverageSpeed(waypoint);
            // A point whose horizontal accuracy exceeds AppLimits.getMaxHorizontalAccuracy() skips the distance
            // checks and is stored as filtered.
            waypoint.setFiltered(!distanceUpdated);
            // The stored distance is the activity's cumulative total, unchanged for filtered
            // points.
            waypoint.setDistance(mActivity.getDistance());
            waypoint.setActivityGuid(mActivity.getGuid());
            // pos is a zero-based index over all points, filtered ones included.
            waypoint.setPos(mWaypointCount);
            mWaypointCount++;

            if (distanceUpdated) {
                mUnfilteredWaypoints++;
            }
            // Save all points, filtered or not.
            mRepo.insertWaypoint(waypoint);

            // The activity row is saved again on every point.
            update();

            mLastWaypoint = waypoint;

            if (!waypoint.isFiltered()) {
                // Splits must be updated before mLastGoodWaypoint is replaced, because split
                // interpolation uses it as the previous point.
                updateSplits(waypoint);
                mPenultimateGoodWaypoint = mLastGoodWaypoint;
                mLastGoodWaypoint = waypoint;
            }
            return waypoint;
        }
    }

    public DistanceUnit getPreferredSplitDistanceUnit() {
        return StravaPreference.isStandardUnits() ? DistanceUnit.MILE : DistanceUnit.KM;
    }

    public double getPreferredSplitLength() {
        return getPreferredSplitDistanceUnit().getMeters();
    }

    public ActiveSplitList getSplitList(DistanceUnit distanceUnit) {
        return mSplitLists.get(distanceUnit);
    }

    public ActiveSplitList getPreferredSplitList() {
        return mSplitLists.get(getPreferredSplitDistanceUnit());
    }

    public Collection<ActiveSplitList> getAllSplitLists() {
        return mSplitLists.values();
    }

    /**
     * @return The number of milliseconds per preferred split unit (e.g. 1 mile, 1 km) of the
     * current split.
     */
    public long getMassagedCurrentSplitPace() {
        // Return the pace in milliseconds per unit.
        final double speed = getMassagedCurrentSplitAvgSpeedMetersPerSecond();
        // NaN gives a pace of 0. A speed of exactly 0 gives Infinity, which the long cast turns
        // into Long.MAX_VALUE.
        return Double.isNaN(speed) ? 0 : (long)(getPreferredSplitLength() / speed);
    }

    /**
     * @return Gets the average speed of the first split with > 5 seconds of travel time,
     * or of the last split if none has. Returns NaN if no split was found.
     */
    public double getMassagedCurrentSplitAvgSpeedMetersPerSecond() {
        // Keep looking at splits until we find one with > 5 seconds in it.
        final Iterable<ActiveSplit> splits = mSplitLists.get(getPreferredSplitDistanceUnit())
                .getSplitList(true);
        ActiveSplit chosenSplit = null;
        // Takes the first split with more than 5000 ms. If none qualifies, the last split iterated
        // is used.
        for (ActiveSplit split : splits) {
            chosenSplit = split;
            if (split.getTotalTimeMillis() > 5000) {
                break;
            }
        }

        return chosenSplit == null ? Double.NaN : chosenSplit.getAvgSpeedMetersPerSecond();
    }

    /**
     * @return Returns the time taken to travel the last split in the preferred split distance.
     */
    public long getLastSplitTimeSeconds() {
        // Return the time taken to complete the last split, rather than the projected time
        final ActiveSplitList splitList = mSplitLists.get(getPreferredSplitDistanceUnit());
        final int count = splitList.getSplitCount();
        // With zero or one split, 0 is returned.
        return (count > 1) ? (splitList.getSplit(count - 1).getTotalTimeMillis() / 1000) : 0;
    }

    /**
     * @return number of fully completed preferred splits (fractional if a split is being completed).
     */
    @Deprecated
    public double getSplitsCompleted() {
        // Preferred split length in meters.
        return getDistance() / getPreferredSplitLength();
    }

    /**
     * @return The last known "good" waypoint. May be the last added point,
     *         if it is not filtered.
     */
    public Waypoint getLastGoodWaypoint() {
        return mLastGoodWaypoint;
    }

    public Waypoint getPenultimateWaypoint() {
        return mPenultimateGoodWaypoint;
    }

    /**
     * Recalculates the workout splits, waypoint counts and last waypoints from the db.
     */
    private void recalculateSplitsAndLastWaypoints() {
        initSplitLists();
        mLastGoodWaypoint = null;
        mLastWaypoint = null;
        mPenultimateGoodWaypoint = null;
        mWaypointCount = 0;
        mUnfilteredWaypoints = 0;
        // Replays the stored points the same way addPoint does: every point is counted, but only
        // unfiltered ones feed the splits.
        final Iterator<Waypoint> i =
                mRepo.getWaypointsIterator(mActivity.getGuid());
        while (i.hasNext()) {
            final Waypoint ap = i.next();

            if (!ap.isFiltered()) {
                for (final DistanceUnit du : DistanceUnit.values()) {
                    updateSplit(ap, du);
                }

                mPenultimateGoodWaypoint = mLastGoodWaypoint;
                mLastGoodWaypoint = ap;
                mUnfilteredWaypoints++;
            }
            mLastWaypoint = ap;

            // Count all points.
            mWaypointCount++;
        }
    }

    public long getStartElapsedTime() {
        return mStartElapsedTime;
    }

    public long getStartTimestamp() {
        return mStartTimestamp;
    }

    /**
     * @return Returns the start timestamp plus the time elapsed since the start.
     */
    public long getAdjustedCurrentTime() {
        return mStartTimestamp + (ClockProvider.getClock().elapsedRealtime() - mStartElapsedTime);
    }

    private void initSplitLists() {
        // Cleared so that a rebuild starts with one empty list per unit.
        mSplitLists.clear();
        for (final DistanceUnit du : DistanceUnit.values()) {
            mSplitLists.put(du, new ActiveSplitList(du));
        }
    }

    private void update() {
        // Db save the activity.
        mGateway.saveUnsyncedActivityToDB(mActivity);
    }

    private void updateStartDate() {
        // Adjust start date based on the first waypoint.
        final Waypoint first = mRepo.getFirstWaypoint(mActivity.getGuid());
        if (first != null) {
            final long diff = mActivity.getStartTimestamp() - first.getTimestamp();
            // Only moves the start earlier, and by less than 2 days (172,800,000 ms). A first
            // point after the start, or further back than that, leaves the start unchanged.
            if (diff > 0 && diff < MAX_ADJUST_START_DATE_WINDOW) {
                mActivity.setStartTimestamp(first.getTimestamp());
            }
        }
    }

    /**
     * Update the distance and average speed with the given waypoint.
     *
     * @param currentWaypoint The waypoint to use to update distance.
     * @return true if the distance and average speed were successfully updated; false
     * otherwise.
     */
    private boolean updateDistanceAndAverageSpeed(final Waypoint currentWaypoint) {
        boolean updated = false;
        final long timeToLastGoodWaypoint;  // in ms
        AppLog.verbose(TAG, "Last waypoint: " + mLastGoodWaypoint);
        // The first accepted point has nothing to compare with, so it adds no distance.
        if (mLastGoodWaypoint != null) {
            final double distanceToLastGoodWaypoint =
                    GeoUtils.distanceMeters(currentWaypoint.getLatLng(), mLastGoodWaypoint.getLatLng());
            // If running in emulator, evaluate time filters with the adjusted timestamp.
            if (StravaApplication.isEmulator()) {
                // On the emulator, the gap is measured from the adjusted current time to the last
                // good point's device time, instead of between location timestamps.
                timeToLastGoodWaypoint =
                    Math.abs(getAdjustedCurrentTime() - mLastGoodWaypoint.getDeviceTime());
            } else {
                timeToLastGoodWaypoint =
                    Math.abs(currentWaypoint.getTimestamp() - mLastGoodWaypoint.getTimestamp());
            }

            // Minimum distance comes from AppLimits.getMinWaypointDistance() and minimum time in ms from
            // AppLimits.getMinWaypointInterval(). Both must be met.
            if (distanceToLastGoodWaypoint >= AppLimits.getMinWaypointDistance()
                    && timeToLastGoodWaypoint >= AppLimits.getMinWaypointInterval()
                    // Make sure we don't take any points that would lead to REALLY fast speeds.
                    && !isTooFast(currentWaypoint)) {
                final double newDistance = mActivity.getDistance() + distanceToLastGoodWaypoint;
                mActivity.setDistance(newDistance);
                // calculate the average speed
                final long elapsedTimeSeconds = currentWaypoint.getElapsedTime(mActivity) / 1000;
                // Skipped within the first second, so the speed never divides by zero. The average
                // speed then keeps its previous value.
                if (elapsedTimeSeconds > 0) {
                    mActivity.setAverageSpeed(newDistance / elapsedTimeSeconds);
                }
                updated = true;
            } else {
                AppLog.verbose(TAG, "Ignoring point distanceToLastGoodWaypoint: "
                        + distanceToLastGoodWaypoint + ", timeToLastGoodWaypoint: "
                        + timeToLastGoodWaypoint);
            }
        } else {
            // No previous point, so use this one.
            updated = true;
        }
        return updated;
    }

    /**
     * @return Returns true if the current waypoint seems like a crazy outlier; that is, it corresponds to some
     *         sort of ridiculous speed.
     */
    private boolean isTooFast(final Waypoint currentWaypoint) {
        // Take the latest two good waypoints to compute the last speed.
        if (mPenultimateGoodWaypoint == null || mLastGoodWaypoint == null) {
            // Needs two earlier good points to know the previous speed.
            return false;
        }

        // Only check when the last good waypoint is at least as accurate as this one.
        if (mLastGoodWaypoint.getHorizontalAccuracy() > currentWaypoint.getHorizontalAccuracy()) {
            return false;
        }

        // Double division by zero yields Infinity or NaN, not an ArithmeticException. Identical
        // timestamps can make accel NaN, and NaN > 9.8 is false, so such points pass.
        try {
            final double timeSinceLastPoint = // in s
                    Math.abs(mLastGoodWaypoint.getTimestamp()
                            - mPenultimateGoodWaypoint.getTimestamp()) / 1000.0;
            final double timeToThisPoint = // in s
                    Math.abs(currentWaypoint.getTimestamp() - mLastGoodWaypoint.getTimestamp()) / 1000.0;

            final double distanceSinceLastPotentialWaypoint =
                GeoUtils.distanceMeters(mLastGoodWaypoint.getLatLng(), mPenultimateGoodWaypoint.getLatLng());
            final double distanceToThisPotentialWaypoint =
                GeoUtils.distanceMeters(currentWaypoint.getLatLng(), mLastGoodWaypoint.getLatLng());

            final double speedSinceLastPotentialWaypoint =
                    distanceSinceLastPotentialWaypoint / timeSinceLastPoint; // in m/s
            final double speedToThisPotentialWaypoint =
                    distanceToThisPotentialWaypoint / timeToThisPoint; // in m/s

            // In m/s/s; reject points implying an acceleration above 9.8 m/s/s.
            final double accel = (speedToThisPotentialWaypoint - speedSinceLastPotentialWaypoint) / timeToThisPoint;

            // For example, 10 m in 2 s (5 m/s) followed by 40 m in 2 s (20 m/s) gives (20-5)/2 =
            // 7.5 and is kept. Followed by 60 m in 2 s (30 m/s), it gives 12.5 and is rejected.
            return accel > 9.8;
        } catch (ArithmeticException e) {
            AppLog.warn(TAG, "Divide by zero", e);
        } catch (NullPointerException e) {
            AppLog.error(TAG, "missing timestamp?", e);
        }

        return false;
    }

    /**
     * Goes through all of the active split lists and updates based on the new waypoint
     * @param currentWaypoint the newly accepted waypoint
     */
    private void updateSplits(final Waypoint currentWaypoint) {
        for (final DistanceUnit du : DistanceUnit.values()) {
            updateSplit(currentWaypoint, du);
        }
    }

    /**
     * Updates the split for the provided distance unit and waypoint.
     *
     * @param currentWaypoint Waypoint to use to update the split with.
     * @param du Distance unit to use.
     */
    private void updateSplit(final Waypoint currentWaypoint, final DistanceUnit du) {
        final ActiveSplitList asl = mSplitLists.get(du);
        // The index of the split this distance falls in. For example, 2,500 m in km units gives 2.
        final int indexNeeded = (int) Math.floor(currentWaypoint.getDistance() / (du.getMeters()));

        // Do we need a new split?
        if (asl.getSplitCount() <= indexNeeded) {
            // One point can cross several boundaries, so several splits may be closed in one call.
            while (asl.getSplitCount() <= indexNeeded) {
                // The boundary crossing time is interpolated linearly. For example, last good
                // point at 900 m and 300,000 ms, current at 1,100 m and 360,000 ms, boundary at
                // 1,000 m: (100/200) x 60,000 = 30,000, so the crossing is at 330,000 ms.
                final double distanceOfNewSplit = asl.getSplitCount() * du.getMeters();

                // Interpolate the elapsed time at which the split boundary was crossed
                // between the last good waypoint and the current one.
                final long millisecondsAfterLastSplit =
                        (long) (((distanceOfNewSplit - mLastGoodWaypoint.getDistance()) /
                        (currentWaypoint.getDistance() - mLastGoodWaypoint.getDistance())) *
                        (currentWaypoint.getElapsedTime(null) - mLastGoodWaypoint.getElapsedTime(null)));
                // The current split is closed at the boundary distance and the interpolated
                // elapsed time.
                asl.finishCurrentSplit(distanceOfNewSplit,
                        millisecondsAfterLastSplit + mLastGoodWaypoint.getElapsedTime(null),
                        currentWaypoint);
            }
        }

        // Update the current split.
        asl.updateCurrentSplit(currentWaypoint.getDistance(), currentWaypoint.getElapsedTime(null),
                currentWaypoint);
    }
}
