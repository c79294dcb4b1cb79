/*
 * Tracks one live activity's progress and maps it to a row of the live_activities table: its guid,
 * type, live id, creation time and two index counters for last uploaded and last processed. The
 * counters are AtomicIntegers handed out by reference, so callers advance the shared state in
 * place, and getContentValues snapshots their current values. A second table,
 * live_activities_points, pairs an _id with a LIVE_INDEX number.
 */
package com.garrovik.data;

import android.content.ContentValues;

import com.garrovik.util.ClockProvider;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveActivity implements Serializable{
    private static final long serialVersionUID = 3779732914940222381L;

    public static final String TABLE_NAME = "live_activities";
    public static final String LIVE_POS = "_id";
    public static final String ACTIVITY_GUID = "activity_guid";
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final String LAST_INDEX_UPLOADED = "last_index_uploaded";
    public static final String LAST_INDEX_PROCESSED = "last_index_processed";
    public static final String LIVE_ID = "live_id";
    public static final String DUMMY_ID = "dummy_id";
    public static final String TIMESTAMP = "timestamp";

    public static final String WAYPOINT_TABLE_NAME = "live_activities_points";
    public static final String WAYPOINT_INDEX = "LIVE_INDEX";

    /**
     * Starts at -1 while the processed counter starts at 0; the five-argument constructor
     * overwrites both with its arguments.
     */
    private final AtomicInteger mLastIndexUploaded = new AtomicInteger(-1);
    private final AtomicInteger mLastIndexProcessed = new AtomicInteger(0);
    /**
     * Set once from ClockProvider in the no-argument constructor, which the others call first; no
     * constructor accepts a timestamp, so even the five-argument one records the current time.
     */
    protected final long mTimestamp;
    private String mLiveId = null;
    private String mActivityType;
    private String mActivityGuid;

    public LiveActivity() {
        mTimestamp = ClockProvider.getClock().currentTimeMillis();
    }

    public LiveActivity(final String activity_guid, final String activity_type, int uploadedIndex, int processedIndex, String live_id) {
        this();
        mActivityGuid = activity_guid;
        mActivityType = activity_type;
        mLastIndexUploaded.set(uploadedIndex);
        mLastIndexProcessed.set(processedIndex);
        mLiveId = live_id;
    }

    public LiveActivity(final String activity_guid, final String activity_type) {
        this();
        // Uses the DUMMY_ID text instead of leaving the id null, so a row written before setLiveId
        // still has a non-null live_id.
        mLiveId = DUMMY_ID;
        mActivityGuid = activity_guid;
        mActivityType = activity_type;
    }

    public void setLiveId(final String liveId) { mLiveId = liveId; }

    public String getLiveId() {
        return mLiveId;
    }

    public String getActivityGuid() {
        return mActivityGuid;
    }

    public String getActivityType() {
        return mActivityType;
    }

    public long getTimestamp() { return mTimestamp; }

    /**
     * Returns the counter itself, not its value, so incrementAndGet on it changes this object and
     * what getContentValues writes next.
     */
    public AtomicInteger getLastIndexUploaded(){
        return mLastIndexUploaded;
    }

    public AtomicInteger getLastIndexProcessed(){
        return mLastIndexProcessed;
    }

    /**
     * Reads each counter once at call time; LIVE_POS is not part of these values.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ACTIVITY_GUID, mActivityGuid);
        values.put(ACTIVITY_TYPE, mActivityType);
        values.put(LAST_INDEX_UPLOADED, mLastIndexUploaded.get());
        values.put(LAST_INDEX_PROCESSED, mLastIndexProcessed.get());
        values.put(LIVE_ID, mLiveId);
        values.put(TIMESTAMP, mTimestamp);
        return values;
    }

    public static String getTableCreateStmt() {
        StringBuilder query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS ");
        query.append(LiveActivity.TABLE_NAME);
        query.append(" (");

        query.append(ACTIVITY_GUID + " INTEGER NUMERIC");
        // The guid is the primary key, so the table holds at most one row per activity.
        query.append(" NOT NULL PRIMARY KEY, ");

        query.append(ACTIVITY_TYPE + " TEXT, ");
        query.append(LAST_INDEX_UPLOADED + " INTEGER, ");
        query.append(LAST_INDEX_PROCESSED + " INTEGER, ");
        query.append(LIVE_ID + " TEXT, ");
        query.append(TIMESTAMP + " INTEGER)");

        return query.toString();
    }

    public static String getWaypointMappingCreateStmt(){
        StringBuilder query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS ");
        query.append(LiveActivity.WAYPOINT_TABLE_NAME);
        query.append(" (");

        query.append(LIVE_POS + " INTEGER, ");
        query.append(LiveActivity.WAYPOINT_INDEX + " INTEGER)");
        return query.toString();
    }
}
