/*
 * One heart-rate sample (activity guid, timestamp and beat) that is turned into a row of the
 * heartrates table. getContentValues uses the same column constants as getTableCreateStmt, and the
 * guid is also read from the JSON key ride_id.
 */
package com.garrovik.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HeartRate implements Serializable {
    private static final long serialVersionUID = 3784123198784569921L;

    public static final String RIDE_ID = "ride_id";
    public static final String HEART_BEAT = "beat";
    public static final String TIMESTAMP = "timestamp";

    public static final String TABLE_NAME = "heartrates";

    @SerializedName(RIDE_ID)
    private String activityGuid;

    private long timestamp;

    private int heartbeat;

    public HeartRate(String activityGuid, long timestamp, int heartbeat) {
        this.activityGuid = activityGuid;
        this.timestamp = timestamp;
        this.heartbeat = heartbeat;
    }

    public String getActivityGuid() {
        return activityGuid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public ContentValues getContentValues() {
        // Keys match the columns declared below; all three columns are NOT NULL, so a null guid is
        // rejected by that constraint.
        ContentValues values = new ContentValues();
        values.put(RIDE_ID, activityGuid);
        values.put(HEART_BEAT, heartbeat);
        values.put(TIMESTAMP, timestamp);
        return values;
    }

    public static String getTableCreateStmt() {
        // IF NOT EXISTS makes repeat runs harmless; no key is declared, so identical samples can
        // be stored more than once.
        StringBuilder query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS ");
        query.append(HeartRate.TABLE_NAME);
        query.append(" (");
        query.append(RIDE_ID + " TEXT");
        query.append(" NOT NULL, ");

        query.append(HEART_BEAT + " INTEGER");
        query.append(" NOT NULL, ");

        query.append(TIMESTAMP + " INTEGER");
        query.append(" NOT NULL)");

        return query.toString();
    }
}
