/*
 * An activity recorded or entered on the device that has not yet been synced, kept in its own
 * table. Its sync state moves from UNFINISHED to FINISHED via setFinished or end. updateUploadId
 * moves it to UNSYNCED once an upload response carries an id. updateUploadStatus moves it to
 * PROCESSING when a status response has a nonzero activity_id. setSyncFailed marks FAILED. mDbId
 * is -1 until setDatabaseId is called.
 */
package com.garrovik.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsyncedActivity extends DbGson implements Serializable {

    private static final long serialVersionUID = -7742320505422620409L;
    private static final String TAG = "UnsyncedActivity";
    public static final String TABLE_NAME = "activities_unsynced";

    @SerializedName("sync_state")
    private SyncState mState = SyncState.UNFINISHED;

    /**
     * -1 means the row has not been stored yet; getContentValues checks for it.
     */
    @SerializedName("row_id")
    private int mDbId = -1;

    private String guid;

    private String name;

    @SerializedName("gear_id")
    private String gearId;

    private int activityId;
    private long startTimestamp;
    private String uploadId;
    private boolean isPrivate;
    private boolean manual;
    private boolean shouldFacebookShare;
    private String type;
    private double distance;
    private double averageSpeed;
    private long elapsedTime;
    private int videoViewId;

    /**
     * The default name is today's date in the preferred format, taken from the current time rather
     * than from startTimestamp. A videoViewId of -1 marks a non-video activity.
     */
    public UnsyncedActivity(long startTimestamp) {
        guid = UUID.randomUUID().toString();
        name = StravaPreference.getDateFormat().format(new Date());
        distance = 0;
        averageSpeed = 0;
        elapsedTime = 0;
        this.startTimestamp = startTimestamp;
        videoViewId = -1;
    }

    public UnsyncedActivity() {
        this(ClockProvider.getClock().currentTimeMillis());
    }

    /**
     * averageSpeed is not copied and stays 0, and mDbId stays -1. State is picked in order: failed
     * gives FAILED. A nonzero activity id is only logged and leaves UNFINISHED. A non-empty upload
     * id gives UNSYNCED. Otherwise a finished activity gives FINISHED. For example, a finished
     * activity with upload id "42" and activity id 0 becomes UNSYNCED.
     */
    public UnsyncedActivity(Activity activity) {
        name = activity.getName();
        startTimestamp = activity.getStartTimestamp();
        guid = activity.getGuid();
        type = activity.getType();
        gearId = activity.getGearId();
        activityId = activity.getActivityId();
        uploadId = activity.getUploadId();
        isPrivate = activity.isPrivate();
        manual = activity.isManualActivity();
        shouldFacebookShare = activity.shouldFacebookShare();
        distance = activity.getDistance();
        elapsedTime = activity.getElapsedTime();
        videoViewId = -1;

        // Set before the checks below so that UNFINISHED is the fallback when no branch applies.
        mState = SyncState.UNFINISHED;

        if (activity.isSyncFailed()) {
            setSyncFailed();
        } else if (activity.getActivityId() != 0) {
            AppLog.warn(TAG, "Unexpected: " + activity.getGuid() + " has an activity id ["+activity.getActivityId()+"]");
        } else if (!TextUtils.isEmpty(getUploadId())) {
            setUnsynced();
        } else if (activity.isFinished()) {
            setFinished();
        }
    }

    public static String getTableCreateStmt() {
        return getTableCreateStmtAutoPK(TABLE_NAME);
    }

    public void setFinished() {
        this.mState = SyncState.FINISHED;
    }

    public void end() {
        setFinished();
    }

    public int getActivityId() {
        return this.activityId;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }


    @Override
    public int getDatabaseId() {
        return mDbId;
    }

    public double getDistance() {
        return distance;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getGear() {
        return gearId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public SyncState getSyncState() {
        return mState;
    }

    public int getVideoViewId() {
        return videoViewId;
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }

    /**
     * A null or empty type falls back to the default activity type's key.
     */
    public String getType() {
        return TextUtils.isEmpty(type) ? Activity.DEFAULT_ACTIVITY_TYPE.getKey() : type;
    }

    public String getUploadId() {
        return uploadId;
    }

    public boolean isVideoActivity() {
        return videoViewId != -1;
    }

    public boolean isManualActivity() {
        return manual;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * True only for UNSYNCED, meaning submitted but not yet processed.
     */
    public boolean isUnprocessed() {
        return mState == SyncState.UNSYNCED;
    }

    /**
     * Every state past UNFINISHED counts, FAILED included.
     */
    public boolean isFinished() {
        return mState != SyncState.UNFINISHED;
    }
    public void setAverageSpeed(double avgSpeed) {
        this.averageSpeed = avgSpeed;
    }

    public void setDatabaseId(long id) {
        // A narrowing cast, so an id above Integer.MAX_VALUE would wrap to a different int.
        mDbId = (int)id;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIsManualActivity(boolean manual) {
        this.manual = manual;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGear(String gearId) {
        this.gearId = gearId;
    }

    public void setShouldFacebookShare(boolean shouldFacebookShare) {
        this.shouldFacebookShare = shouldFacebookShare;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setProcessing() {
        this.mState = SyncState.PROCESSING;
    }

    public void setSyncFailed() {
        this.mState = SyncState.FAILED;
    }

    public void setUnsynced() {
        this.mState = SyncState.UNSYNCED;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setVideoViewId(int videoId) {
        this.videoViewId = videoId;
    }

    public boolean shouldFacebookShare() {
        return shouldFacebookShare;
    }

    /**
     * Returns true only when the response parses, "error" is absent or null, and "id" exists. A
     * missing id makes getString throw, which is logged. In that case the method returns false and
     * leaves uploadId and state untouched.
     */
    public boolean updateUploadId(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            if (json.isNull("error")) {
                uploadId = json.getString("id");
                this.mState = SyncState.UNSYNCED;
                return true;
            }

        } catch (JSONException e) {
            AppLog.error(TAG,"updateUploadId()", e);
        }
        return false;
    }
    /**
     * Only a present, non-null, nonzero activity_id changes anything. For example,
     * {"activity_id":0} leaves the state as it was. Malformed or non-numeric input is logged and
     * ignored.
     */
    public void updateUploadStatus(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            if (json.has("activity_id") && !json.isNull("activity_id") && json.getInt("activity_id")!=0) {
                activityId = json.getInt("activity_id");
                this.mState = SyncState.PROCESSING;
            }

        } catch(JSONException e) {
            AppLog.error(TAG,"updateUploadStatus()", e);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv =  super.getContentValues();
        // Drops the "id" key so that an unsaved row carries no -1 id into the stored values.
        if (mDbId==-1) {
            cv.remove("id");
        }
        return cv;
    }

    public enum SyncState {
        /**
         * Recording has not finished; not ready to be synced.
         */
        UNFINISHED,

        /**
         * Finished recording, but not yet submitted.
         */
        FINISHED,

        /**
         * Submitted, but not yet processed.
         */
        UNSYNCED,

        /**
         * Submitted and being processed.
         */
        PROCESSING,

        /**
         * Syncing failed.
         */
        FAILED
    }
}
