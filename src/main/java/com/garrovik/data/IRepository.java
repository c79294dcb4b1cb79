/*
 * Declares the data-access operations over a SQLite database. These cover activity lists and
 * counts for a ListMode, heart-rate and waypoint reads and writes keyed by activity guid, kudo
 * counters, and live-activity state with its points and events. No behavior is defined here, so
 * implementations decide queries, ordering and threading.
 */
package com.garrovik.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrovik.persistence.Gateway;
import com.garrovik.ui.ActivitiesListFragment;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public interface IRepository {
    /**
     * Hands out the database itself, so callers can run statements outside these methods.
     */
    public SQLiteDatabase getDb();

    public void clear();

    /**
     * The only method here that takes a Gateway, tying the reset to the persistence layer.
     */
    public void resetUserData(Gateway gateway);

    public boolean hasAchievements();

    // Activities
    public boolean hasAnActivityNamed(int activityType, String activityName);

    public String getLastRideType();

    public void decrementActivitySummaryKudoCount(int activity_id);

    public void incrementActivitySummaryKudoCount(int activity_id);

    public Cursor getActivities(String whereClause, String[] whereArgs);

    /**
     * Shares its limit and ListMode parameters with getOldestTimestamp, and its ListMode with
     * getActivityCountWithinCalendarRange.
     */
    public Cursor getActivities(final int limit, final ActivitiesListFragment.ListMode mode);

    public long getOldestTimestamp(final int limit, final ActivitiesListFragment.ListMode mode);

    public Cursor getHeartRateCursor(final String activityGuid);

    public int getHeartRateCount(final String activityGuid);

    public int getWaypointsCount(final String activityGuid);

    public Waypoint getFirstWaypoint(String activityGuid);

    public Waypoint getLastWaypoint(String activityGuid);

    public Waypoint[] getLastTwoGoodWaypoints(String activityGuid);

    // Waypoints
    public Iterator<Waypoint> getWaypointsIterator(String activityGuid);

    // Heartrates
    public void insertHeartrate(HeartRate heartRate);

    public void insertHeartrates(List<HeartRate> heartRates);

    // Waypoints
    public void updateWaypoints(UnsyncedActivity activity, List<Waypoint> waypoints);

    public void updateWaypoint(Waypoint updated);

    public void insertWaypoint(Waypoint toInsert);

    // Lists
    public boolean isAllFeedEmpty(final int limit);

    public int getActivityCountWithinCalendarRange(int limit, ActivitiesListFragment.ListMode mode,
                                                   Calendar startCalendar, Calendar endCalendar);

    // Live Activity Persistence
    public LiveActivity getLiveActivityByGuid(String guid);

    public void createLiveActivity(LiveActivity toInsert);

    public void updateLiveActivityIndex(LiveActivity update);

    public List<Waypoint> getLivePointsFromIndex(String activityGuid, int index, int total);

    public boolean hasMoreLivePointsBeyondLastIndex(String activityGuid, int index, int numProcessed);

    public void insertLivePoint(Waypoint point);

    public Athlete[] getRandomAthletes(int limit);

    public String getLiveActivityId();

    public void deleteLiveEvents();

    public LiveEvent createLiveEvent(LiveEvent streamedEvent);

    /**
     * Returns a LiveEvent even though it takes a LiveMatch, the same return type as
     * createLiveEvent.
     */
    public LiveEvent createLiveMatch(LiveMatch match);

    public List<LiveEvent> getLiveEvents(String activityGuid);
}
