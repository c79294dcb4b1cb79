package com.garrovik.data;

/**
 * Column names for the rides table; the class holds no state, only these key strings.
 */
public class Ride {
	
	public static final String TAG = "Ride";
	
	public static final String TABLE_NAME = "rides";
    
    /**
     * The ride guid is stored in the "_id" column, so queries on RIDE_GUID use that name.
     */
    public static final String RIDE_GUID = "_id";
    
    // The time ride started.
    public static final String START_TIMESTAMP = "start_timestamp";
    
    // The time ride updated.
    public static final String UPDATED_TIMESTAMP = "updated_timestamp";
    
    // The name of the ride.
    public static final String NAME = "name";
    
    // The ride type (run or cycle)
    public static final String TYPE = "type";
    
    public static final String DISTANCE = "distance";
    
    public static final String ELEVATION_GAIN = "elevation_gain";
    /**
     * Kept apart from ELEVATION_GAIN because the two keys differ: "elevation_gain" versus
     * "total_elevation_gain".
     */
    public static final String ELEVATION_GAIN_SERVER = "total_elevation_gain";
    
    public static final String ELAPSED_TIME = "elapsed_time";
    
    public static final String MOVING_TIME = "moving_time";
    
    public static final String MAXIMUM_SPEED = "max_speed";
    
    public static final String AVERAGE_SPEED = "average_speed";
    
    // The average heartrate for the ride
    public static final String AVERAGE_HEARTRATE = "average_heartrate";
    
    // The maximum heartrate for the ride
    public static final String MAXIMUM_HEARTRATE = "max_heartrate";

    // The summary polyline of this activity
    public static final String SUMMARY_POLYLINE = "summary_polyline";

    /**
     * Splits are kept twice, once per unit system, each in its own column.
     */
    public static final String SPLITS_STANDARD = "splits_standard";
    public static final String SPLITS_METRIC = "splits_metric";
    
    /**
     * Finish and sync state are tracked as separate flags: IS_FINISHED, IS_DETAILS_SYNCED and
     * IS_SYNC_FAILED.
     */
    public static final String IS_FINISHED = "is_finished";
    
    public static final String IS_DETAILS_SYNCED = "is_details_synced";
    
    public static final String ACTIVITY_ID = "activity_id";
    
    public static final String ATHLETE_ID = "athlete_id";
    
    // The start and end coordinate.
    public static final String START_LATITUDE = "start_latitude";
    /**
     * Each coordinate gets its own column, so start and end points take four columns in all.
     */
    public static final String START_LONGITUDE = "start_longitude";
    public static final String END_LATITUDE = "end_latitude";
    public static final String END_LONGITUDE = "end_longitude";
    
    public static final String LOCATION = "location";
    
    public static final String DESCRIPTION = "description";
    
    // The Kudo count for this ride.
    public static final String KUDO_COUNT = "kudos_count";
    
    // The comment count for this ride
    public static final String COMMENT_COUNT = "comment_count";
    
    public static final String CALORIES = "calories";
    
    public static final String KILOJOULES = "kilojoules";
    
    public static final String AVERAGE_WATTS = "average_watts";
    
    // The id of the upload
    public static final String UPLOAD_ID = "upload_id";
    
    public static final String ACHIEVEMENT_COUNT = "achievement_count";
    
    // Whether the ride is private.
    public static final String PRIVATE = "private";
    
    // The resource state
    public static final String RESOURCE_STATE = "resource_state";
    
    public static final String IS_SYNC_FAILED = "is_sync_failed";
    
    public static final String SEGMENT_EFFORTS = "segment_efforts";
    public static final String BEST_EFFORTS = "best_efforts";
}
