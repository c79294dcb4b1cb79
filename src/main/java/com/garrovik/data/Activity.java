/*
 * Models one activity that is parsed from API JSON with Gson and stored as a database row. The
 * row's json column holds the whole object, and selected fields are copied into plain columns for
 * querying. fromAPIJson deserializes and then runs postGsonProcess, which turns the start date
 * string into startTimestamp, fills athleteId from the nested athlete, and decodes the detailed
 * map polyline into waypoints while widening a microdegree bounding box. getContentValues builds
 * the row, and getCreateStatements builds the table, its added columns and its indexes. mWaypoints
 * is transient, so after Java deserialization it is an empty list, while the bounds fields keep
 * their serialized values.
 */
package com.garrovik.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.garrovik.persistence.GsonUtil;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.PolylineDecoder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * DB representation and model object for an Activity and its waypoints.
 * This is meant to be serialized as GSON.
 */
public class Activity extends DbGson implements Serializable, Comparable<Activity> {

    /**
     * Java deserialization of previously serialized instances depends on this value staying the
     * same.
     */
    private static final long serialVersionUID = 6359305649017945064L;
    private static final String TAG = "Activity";

    /**
     * getType falls back to this type's key whenever the stored type string is null or empty.
     */
    public static final ActivityType DEFAULT_ACTIVITY_TYPE = ActivityType.RIDE;
    public static final String TABLE_NAME = "activities";

    /**
     * These deprecated names are still in use. getContentValues writes UPLOAD_ID, IS_SYNC_FAILED
     * and SHOULD_FACEBOOK_SHARE, the projection below reads UPLOAD_ID, IS_SYNC_FAILED and
     * IS_DETAILS_SYNCED, and getCreateStatements adds all six columns.
     */
    @Deprecated
    public static final String IS_FINISHED = "is_finished";
    @Deprecated
    public static final String UPLOAD_ID = "upload_id";
    @Deprecated
    public static final String IS_SYNC_FAILED = "is_sync_failed";
    @Deprecated
    public static final String IS_DETAILS_SYNCED = "is_details_synced";
    @Deprecated
    public static final String SHOULD_SHOW_IN_FOLLOWING_FEED = "should_show_in_following_feed";
    @Deprecated
    public static final String SHOULD_FACEBOOK_SHARE = "should_facebook_share";

    /**
     * Each name here must match both the key put by getContentValues and the column added in
     * getCreateStatements, so renaming one means changing all three places.
     */
    public static final String GUID = "guid";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String TYPE = "type";
    public static final String PRIVATE = "private";
    public static final String ATHLETE_ID = "athlete_id";
    public static final String START_TIMESTAMP = "start_timestamp";
    public static final String DISTANCE = "distance";
    public static final String NAME = "name";
    public static final String ACHIEVEMENT_COUNT = "achievement_count";
    public static final String COMMENT_COUNT = "comment_count";
    public static final String KUDO_COUNT = "kudos_count";
    public static final String ATHLETE_COUNT = "athlete_count";
    public static final String PHOTO_COUNT = "photo_count";
    public static final String SUMMARY_POLYLINE = "summary_polyline";
    public static final String ATHLETE_AVATAR = "athlete_avatar";
    public static final String ATHLETE_FIRSTNAME = "athlete_firstname";
    public static final String ATHLETE_LASTNAME = "athlete_lastname";

    public static final String ELEVATION_GAIN = "total_elevation_gain";
    /**
     * This column holds movingTime. elapsedTime is not stored in any column, only inside the json.
     */
    public static final String MOVING_TIME = "elapsed_moving_time";
    public static final String MANUAL = "manual";
    public static final String TRAINER = "trainer";
    public static final String HAS_KUDOED = "has_kudoed";

    public static final String PREMIUM = "is_premium";
    public static final String VIDEO_URL = "video_url";

    /**
     * Projection for cursor reads that skips the large json column. "id AS _id" exposes the
     * primary key under the _id name that Android cursor adapters require, and "updated_at" is
     * spelled out literally here and in getContentValues.
     */
    public static final String[] TABLE_COLUMNS_WITHOUT_JSON = { "id AS _id",
        ACTIVITY_ID,
        ATHLETE_ID,
        IS_SYNC_FAILED,
        TYPE,
        GUID,
        UPLOAD_ID,
        IS_DETAILS_SYNCED,
        START_TIMESTAMP,
        DISTANCE,
        NAME,
        ACHIEVEMENT_COUNT,
        COMMENT_COUNT,
        "updated_at",
        KUDO_COUNT,
        ATHLETE_COUNT,
        PHOTO_COUNT,
        SUMMARY_POLYLINE,
        ATHLETE_AVATAR,
        ATHLETE_FIRSTNAME,
        ATHLETE_LASTNAME,
        ELEVATION_GAIN,
        MOVING_TIME,
        TRAINER,
        MANUAL,
        PRIVATE,
        HAS_KUDOED,
        PREMIUM,
        VIDEO_URL,
    };

    /**
     * API index of the ride activity type.
     */
    private static final int RIDE_TYPE_API_INDEX = 1;

    /**
     * API index of the run activity type.
     */
    private static final int RUN_TYPE_API_INDEX = 9;

    /** Raw start date from the API, parsed into startTimestamp. */
    private final String startDate = null;

    @Deprecated
    public static final int DUMMY_ACTIVITY_ID = 0;

    private boolean isFinished;

    @SerializedName("upload_id")
    @Deprecated
    private String uploadId;

    @Deprecated
    private boolean isSyncFailed;

    private boolean shouldFacebookShare;

    /** Server id of activity */
    @SerializedName("id")
    private int activityId;

    /** GUID of activity */
    private String guid;

    /** Type of Activity */
    private String type;

    /**
     * The explicit name is needed because the JSON key "private" is a Java keyword and can't be
     * used as a field name.
     */
    @SerializedName("private")
    private boolean isPrivate;

    private boolean manual;

    /** Athlete this activity belongs to */
    private Athlete athlete;

    /** Id of the athlete this activity belongs to */
    @SerializedName("athlete_id")
    private int athleteId = -1;

    /** Start Time Stamp of activity since Jan 1 1970 in UTC */
    private long startTimestamp;

    /** Total Distance of activity */
    private double distance;

    /** Name of activity */
    private String name;

    @SerializedName("gear_id")
    private String gearId;

    /** The city this activity was done in */
    private String locationCity;

    /** The state this activity was done in */
    private String locationState;

    /** The description for this activity */
    private String description;

    /** The rider on a trainer */
    private boolean trainer;

    /** The number of achievements */
    private int achievementCount;

    /** The number of comments */
    private int commentCount;

    /** The number of kudos  */
    private int kudosCount;

    /**
     * Written to the has_kudoed column, and setHasKudoed lets the local copy change without a new
     * API response.
     */
    @SerializedName("has_kudoed")
    private boolean hasKudoed = false;

    /** The number of athletes on the activity */
    private int athleteCount;

    /** The number of photos */
    private int photoCount;

    /** Elevation Gain */
    private double totalElevationGain;

    /** Calories burnt during the activity */
    private double calories;

    /** The time as you moved */
    private long movingTime;

    /** The actual duration from start to stop */
    private long elapsedTime;

    /** The average speed */
    private double averageSpeed;

    /** The maximum speed */
    private double maxSpeed;

    /** The average power */
    private Double averageWatts;

    /** The kilojoules burnt */
    private Double kilojoules;

    /** The average heartrate */
    private double averageHeartrate = -1.0;

    /** The max heartrate */
    private int maxHeartrate = -1;

    /** The video details  for a video activity */
    private ActivityVideo video;

    /** Detailed mile split data */
    private Split[] splitsStandard;

    /** Detailed km split data */
    private Split[] splitsMetric;

    /** The resource state, see {@link ResourceState}; -1 when unknown. */
    private int resourceState = -1;

    /** The start lat */
    private double startLatitude;

    /** The start lon */
    private double startLongitude;

    /** The end lat */
    private double endLatitude;

    /** The end lon */
    private double endLongitude;

    /** If this activity is a commute. */
    private boolean commute;

    /** Collection of waypoints along this activity */
    private transient List<Waypoint> mWaypoints = Lists.newArrayList();

    /** The minimum latitude, expressed in microdegrees. */
    private int mMinLatitude = Integer.MAX_VALUE;

    /** The maximum latitude, expressed in microdegrees. */
    private int mMaxLatitude = Integer.MIN_VALUE;

    /** The minimum longitude, expressed in microdegrees. */
    private int mMinLongitude = Integer.MAX_VALUE;

    /** The maximum longitude, expressed in microdegrees. */
    private int mMaxLongitude = Integer.MIN_VALUE;

    /** Database ID for this object */
    private int mDbId = -1;

    /**
     * Nested JSON map object. getPolyline and getSummaryPolyline both return null when it is
     * absent. Only the detailed polyline feeds the waypoints; the summary polyline goes to the
     * summary_polyline column.
     */
    private Map map;

    private BestEffort[] bestEfforts;

    /**
     * Kept as the raw deserialized array. getSegmentEfforts returns this same array, while
     * getSegmentEffortsClone copies it into a list.
     */
    private Effort[] segmentEfforts;

    /**
     * Inside Activity the name Map refers to this class, not java.util.Map. Serializable is needed
     * because Activity's Java serialization includes this field.
     */
    class Map implements Serializable {
        private static final long serialVersionUID = 1114493350387960656L;

        /** The google maps polyline */
        private String polyline;

        /** The summary google maps polyline */
        String summaryPolyline;

        /** The resource state, see {@link ResourceState}. */
        private int resourceState;

        public String getPolyline() { return this.polyline; }

        /**
         * summaryPolyline is package-private, which lets getContentValues read it directly as well
         * as through this getter.
         */
        public String getSummaryPolyline() { return this.summaryPolyline; }
    }

    /**
     * Parses the JSON response into an activity object
     */
    public static Activity fromAPIJson(String json) {
        Activity activity = GsonUtil.createGson().fromJson(json, Activity.class);
        // Gson fills fields only, so the derived start timestamp, athlete id and waypoints exist
        // only after this call.
        activity.postGsonProcess();

        return activity;
    }


    /**
     * Each step runs only when its input is present, so missing data leaves the current fields
     * unchanged. Calling it again rebuilds the waypoint list from scratch, but the bounding box is
     * only ever widened, never reset.
     */
    public void postGsonProcess() {
        // Parse the startDate into a Unix UTC timestamp
        if (!TextUtils.isEmpty(startDate)) {
            // This runs only when the API supplied a start date. Otherwise any timestamp already
            // set, for example through setStartTimestamp, is kept.
            startTimestamp = DateFormatter.parseDate(startDate).getTime();
        }

        // If we don't have an athlete id, just grab from the Athlete object (if available)
        if (athleteId <= 0 && athlete != null) {
            // athleteId defaults to -1, so this covers both a missing athlete_id and an explicit
            // 0. For example, with athlete_id absent and athlete.getId() returning 42, athleteId
            // becomes 42.
            athleteId = athlete.getId();
        }

        // Extract and translate the polyline data
        final String polyline = this.getPolyline();
        if (!TextUtils.isEmpty(polyline)) {
            updateGpsData(polyline);
        }
    }

    /**
     * Java serialization skips the transient mWaypoints field and does not run Activity's field
     * initializers. Without this method the list would be null, and getWaypoints callers and
     * updateGpsData's clear() would fail.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // This must read the stream first; it restores every non-transient field, including the
        // four bounds.
        in.defaultReadObject();
        mWaypoints = Lists.newArrayList();
    }

    public boolean isSyncFailed() {
        return isSyncFailed;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public ActivityVideo getActivityVideo() {
        return video;
    }

    public Athlete getAthlete() {
        return athlete;
    }

    public void setAthlete(Athlete athlete) {
        this.athlete = athlete;
    }

    public int getAthleteId() {
        return athleteId;
    }

    public void setAthleteId(int athleteId) {
        this.athleteId = athleteId;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setShouldFacebookShare(boolean shouldFacebookShare) {
        this.shouldFacebookShare = shouldFacebookShare;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getStartTimestamp() {
        return this.startTimestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setAchievementCount(int achievementCount) {
        this.achievementCount = achievementCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setKudosCount(int kudosCount) {
        this.kudosCount = kudosCount;
    }

    public void setAverageHeartRate(double averageHeartRate) {
        this.averageHeartrate = averageHeartRate;
    }

    public void setMaximumHeartRate(int maximumHeartRate) {
        this.maxHeartrate = maximumHeartRate;
    }

    public void setResourceState(ResourceState resourceState) {
        // -1 is the unknown sentinel, and getResourceState maps it back to null.
        this.resourceState = (resourceState == null) ? -1 : resourceState.getState();
    }
    
    public List<Waypoint> getWaypoints() {
        // Returns the live list rather than a copy. Callers that add to it change this activity's
        // waypoints without updating the bounds.
        return mWaypoints;
    }

    public Effort[] getSegmentEfforts() {
        return this.segmentEfforts;
    }

    public BestEffort[] getBestEfforts() {
        return bestEfforts;
    }

    public synchronized List<Effort> getSegmentEffortsClone() {
        // The ArrayList copy can be changed freely by the caller. When the array is null, the
        // result is Collections.emptyList(), which throws on add.
        return segmentEfforts == null ? Collections.<Effort> emptyList()
                : Lists.newArrayList(segmentEfforts);
    }

    public String getName() {
        return name;
    }

    public String getGearId() {
        return gearId;
    }

    public void setGearId(String gearId) {
        this.gearId = gearId;
    }

    public static boolean isSnowType(String activityType) {
        // getTypeFromKey resolves null or unknown keys to RIDE. So isSnowType(null) is false and
        // isBikeType("xyz") is true.
        return ActivityType.getTypeFromKey(activityType).isSnowType();
    }

    public static boolean isWaterType(String activityType) {
        return ActivityType.getTypeFromKey(activityType).isWaterType();
    }

    public static boolean isStaticType(String activityType) {
        return ActivityType.getTypeFromKey(activityType).isStaticType();
    }

    public static boolean isFootType(String activityType) {
        return ActivityType.getTypeFromKey(activityType).isFootType();
    }

    public static boolean isBikeType(String activityType) {
        return ActivityType.getTypeFromKey(activityType).isRideType();
    }

    public static boolean isNotFootType(String activityType) {
        return !isFootType(activityType);
    }

    public boolean isRideType() {
        // True for every type except run, hike and walk, so swims, skis and workouts also return
        // true. ActivityType.isRideType, by contrast, is true only for RIDE.
        return isNotFootType(getType());
    }

    public String getType() {
        // A null or empty stored type reports "Ride". getActivityType relies on this and always
        // gets a non-null constant.
        return TextUtils.isEmpty(this.type) ?
                 DEFAULT_ACTIVITY_TYPE.getKey() : this.type;
    }

    public ActivityType getActivityType() {
        return ActivityType.getTypeFromKey(getType());
    }

    /**
     * @return Whether the given athlete can share this activity
     */
    public static boolean canShareActivity(Activity activity, int currentUserId) {
        // A null activity, a private one, or one owned by another id returns false. An activity
        // whose athleteId is still -1 matches only a currentUserId of -1.
        return activity != null && !activity.isPrivate && activity.getAthleteId() == currentUserId;
    }

    /**
     * Returns the API index of the run type for runs, otherwise the API index of the ride type.
     */
    public static int getRideOrRunApiIndex(String typeKey) {
        // The lookup ignores case, so "run" and "RUN" both return 9. Every other key, including
        // null and unknown keys, returns 1.
        if (ActivityType.getTypeFromKey(typeKey) == ActivityType.RUN) {
            return RUN_TYPE_API_INDEX;
        }
        return RIDE_TYPE_API_INDEX;
    }

    public double getDistance() {
        return distance;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public double getMaximumSpeed() {
        return maxSpeed;
    }

    public Double getAverageWatts() {
        return averageWatts;
    }

    public void setAverageWatts(double averageWatts) {
        // averageWatts is boxed, so it stays null when the JSON omits it. After this setter runs,
        // getAverageWatts never returns null.
        this.averageWatts = averageWatts;
    }

    public double getElevationGain() {
        return totalElevationGain;
    }

    public long getMovingTime() {
        return movingTime;
    }

    public void setMovingTime(long movingTime) {
        this.movingTime = movingTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    /**
     * The detailed line of the activity's map
     */
    public String getPolyline() {
        return map != null ? map.getPolyline() : null;
    }

    public String getSummaryPolyline() {
        return map != null ? map.getSummaryPolyline() : null;
    }

    public double getCalories() {
        return calories;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getAchievementCount() {
        return achievementCount;
    }

    public int getKudosCount() {
        return kudosCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAthleteCount() {
        return athleteCount;
    }

    public Double getKilojoules() {
        return kilojoules;
    }

    public Integer getMaximumHeartRate() {
        // -1 is the "not reported" default, so callers get null for absence and 0 only when 0 was
        // actually reported.
        return maxHeartrate >= 0 ? maxHeartrate : null;
    }

    public Double getAverageHeartRate() {
        return averageHeartrate >= 0 ? averageHeartrate : null;
    }

    public boolean hasHeartRate() {
        Double hr = this.getAverageHeartRate();
        // An average of exactly 0.0 also counts as no heart rate. Both the -1 default (null) and 0
        // give false.
        return hr != null && !hr.equals(0.0);
    }

    public ResourceState getResourceState() {
        // The unknown sentinel comes back as null instead of being passed to fromInt.
        return resourceState == -1 ? null : ResourceState.fromInt(resourceState);
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean shouldFacebookShare() {
        return shouldFacebookShare;
    }

    public boolean isManualActivity() {
        return manual;
    }

    public void setIsManualActivity(boolean manual) {
        this.manual = manual;
    }

    public boolean hasKudoed() {
        return hasKudoed;
    }

    public void setHasKudoed(boolean hasKudoed) {
        this.hasKudoed = hasKudoed;
    }

    public boolean isCommute() {
        return commute;
    }

    public void setCommute(boolean commute) {
        this.commute = commute;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isTrainer() {
        return trainer;
    }

    public void setTrainer(boolean trainer) {
        this.trainer = trainer;
    }

    public Split[] getSplits(boolean useStandardUnits) {
        // Either array stays null when the JSON carried no splits for that unit system.
        return useStandardUnits ? splitsStandard : splitsMetric;
    }

    /**
     * Updates the GPS data of this activity after parsing the polyline
     */
    private void updateGpsData(String polyline) {
        // Clear out current waypoints
        mWaypoints.clear();

        // postGsonProcess already checks for an empty string, so a null polyline here only clears
        // the list.
        if (polyline != null) {
            final PolylineDecoder polylineDecoder = new PolylineDecoder(polyline, polyline.length());
            for (LatLng point : polylineDecoder) {
                // size() is read before the add, so the points get indices 0, 1, 2 and so on. Each
                // waypoint also takes the guid current at decode time, so waypoints built before
                // setGuid keep the earlier, possibly null, guid.
                internalAddWaypoint(new Waypoint(mWaypoints.size(), getGuid(), point));
            }
        }
    }

    /**
     * Adds a waypoint and updates the location extremities.
     *
     * @param waypoint the new waypoint to add
     */
    private void internalAddWaypoint(Waypoint waypoint) {
        mWaypoints.add(waypoint);

        // Recompute the extremities as we add new waypoints
        resetExtremities(waypoint.getLatitudeE6(), waypoint.getLongitudeE6());
    }

    /**
     * Resets the location extremities as we add new waypoints.
     */
    private void resetExtremities(int latitudeE6, int longitudeE6) {
        // Reset extreme variables if needed
        if (latitudeE6 < mMinLatitude) {
            // Min bounds start at Integer.MAX_VALUE and max bounds at Integer.MIN_VALUE, so the
            // first point sets all four. For example, points (10,20) then (5,30) give latitude
            // 5..10 and longitude 20..30.
            mMinLatitude = latitudeE6;
        }

        if (longitudeE6 < mMinLongitude) {
            mMinLongitude = longitudeE6;
        }

        if (latitudeE6 > mMaxLatitude) {
            mMaxLatitude = latitudeE6;
        }

        if (longitudeE6 > mMaxLongitude) {
            mMaxLongitude = longitudeE6;
        }
    }

    public int getMinLatitudeE6() {
        // The sentinel is still present when no waypoint was ever added, and 0 is returned in that
        // case. So "no data" and a real bound of 0 look the same to callers.
        return (mMinLatitude == Integer.MAX_VALUE) ? 0 : mMinLatitude;
    }

    public int getMaxLatitudeE6() {
        return (mMaxLatitude == Integer.MIN_VALUE) ? 0 : mMaxLatitude;
    }

    public int getMinLongitudeE6() {
        return (mMinLongitude == Integer.MAX_VALUE) ? 0 : mMinLongitude;
    }

    public int getMaxLongitudeE6() {
        return (mMaxLongitude == Integer.MIN_VALUE) ? 0 : mMaxLongitude;
    }

    public String getUploadId() {
        return uploadId;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(super.toString());
        int count = 0;

        buffer.append("\nWaypoints:");
        for (final Waypoint waypoint : mWaypoints) {
            buffer.append(waypoint.toString());
            // Pre-increment makes count reach 6 on the sixth waypoint. At most six waypoints are
            // printed, followed by ",..." once the sixth is reached, even when there are exactly
            // six.
            if (++count > 5) {
                buffer.append(",...");
                break;
            }
        }

        return buffer.toString();
    }

    @Override
    public int getDatabaseId() {
        return mDbId;
    }

    public void setDatabaseId(long id) {
        // Narrowing cast: row ids above Integer.MAX_VALUE would wrap to negative values, and
        // getContentValues would then omit the id.
        mDbId = (int) id;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();

        // mDbId is -1 until setDatabaseId runs, so a new object's values carry no explicit id
        // column.
        if (mDbId > -1) {
            values.put("id", mDbId);
        }
        values.put("updated_at", getUpdatedAt());

        values.put("json", this.toJson());

        // Columns that can be used to query without requiring to manually deserialize serialized gson
        values.put(ACTIVITY_ID, activityId);
        // The raw field is stored, so a null type stays null in this column even though getType
        // reports "Ride".
        values.put(GUID, guid);
        values.put(TYPE, type);
        // Booleans go into the INTEGER columns declared in getCreateStatements.
        values.put(PRIVATE, isPrivate);
        values.put(UPLOAD_ID, uploadId);
        values.put(IS_SYNC_FAILED, isSyncFailed);
        values.put(SHOULD_FACEBOOK_SHARE, shouldFacebookShare);
        values.put(ATHLETE_ID, athleteId);
        values.put(START_TIMESTAMP, startTimestamp);
        values.put(DISTANCE, distance);
        values.put(NAME, name);
        values.put(ACHIEVEMENT_COUNT, achievementCount);
        values.put(COMMENT_COUNT, commentCount);
        values.put(KUDO_COUNT, kudosCount);
        values.put(ATHLETE_COUNT, athleteCount);
        values.put(PHOTO_COUNT, photoCount);
        values.put(ELEVATION_GAIN, totalElevationGain);
        values.put(MOVING_TIME, movingTime);
        values.put(MANUAL, manual);
        values.put(TRAINER, trainer);
        values.put(HAS_KUDOED, hasKudoed);
        // A missing map stores NULL, so the column never throws on activities without map data.
        values.put(SUMMARY_POLYLINE, map == null ? null : map.summaryPolyline);

        // With no athlete, these four keys are left out rather than set to NULL. An update with
        // these values therefore keeps the row's existing avatar, names and premium flag.
        if (athlete != null) {
            values.put(ATHLETE_AVATAR, athlete.profile_medium);
            values.put(ATHLETE_FIRSTNAME, athlete.firstname);
            values.put(ATHLETE_LASTNAME, athlete.lastname);
            values.put(PREMIUM, athlete.isPremiumBasedOnFlag());
        }

        // This column holds the video's badge image URL (JSON badge_image_url), not the still
        // image URL.
        values.put(VIDEO_URL, (video == null) ? null : video.getRoundelUrl());

        return values;
    }

    public static String getTableCreateStmt() {
        return getTableCreateStmt(TABLE_NAME);
    }

    public static List<String> getCreateStatements() {
        // The base table comes first, then one ALTER TABLE per column, then the indexes. The list
        // must run in order because each index needs its column to exist.
        StringBuilder sb = new StringBuilder(getTableCreateStmtAutoPK(TABLE_NAME));
        List<String> statements = Lists.newArrayList();
        statements.add(sb.toString());
        statements.add("ALTER TABLE activities ADD COLUMN activity_id INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN guid TEXT");
        statements.add("ALTER TABLE activities ADD COLUMN type TEXT");
        statements.add("ALTER TABLE activities ADD COLUMN private INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN should_facebook_share INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN athlete_id INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN start_timestamp INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN distance NUMERIC");
        // NOCASE makes SQLite comparisons and ORDER BY on name ignore ASCII letter case.
        statements.add("ALTER TABLE activities ADD COLUMN name TEXT COLLATE NOCASE");
        statements.add("ALTER TABLE activities ADD COLUMN achievement_count INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN comment_count INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN kudos_count INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN athlete_count INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN photo_count INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN summary_polyline TEXT");
        statements.add("ALTER TABLE activities ADD COLUMN athlete_avatar TEXT");
        statements.add("ALTER TABLE activities ADD COLUMN athlete_firstname TEXT");
        statements.add("ALTER TABLE activities ADD COLUMN athlete_lastname TEXT");
        statements.add("ALTER TABLE activities ADD COLUMN total_elevation_gain INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN elapsed_moving_time INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN trainer INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN manual INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN has_kudoed INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN should_show_in_following_feed INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN is_finished INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN upload_id INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN is_sync_failed INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN is_details_synced INTEGER");

        statements.add("ALTER TABLE activities ADD COLUMN is_premium INTEGER");
        statements.add("ALTER TABLE activities ADD COLUMN video_url  TEXT");

        // No two rows can share a non-null guid, so inserting a second activity with the same guid
        // fails. SQLite still allows many NULL guids under a unique index.
        statements.add("CREATE UNIQUE INDEX ACTIVITY_GUID_INDEX ON activities(guid)");
        statements.add("CREATE INDEX ACTIVITY_ACTIVITY_ID_INDEX ON activities(activity_id)");
        statements.add("CREATE INDEX ACTIVITY_START_TIMESTAMP_INDEX ON activities(start_timestamp)");

        return statements;
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof Activity) {
            Activity that = (Activity) other;
            // Compares only server id, name, athlete and the raw startDate string. Two objects
            // that differ in counts, type or waypoints still compare equal.
            result = Objects.equal(this.activityId, that.activityId)
                    && Objects.equal(this.name, that.name)
                    && Objects.equal(this.athlete, that.athlete)
                    && Objects.equal(this.startDate, that.startDate);
        }
        return result;
    }

    @Override
    public int compareTo(Activity that) {
        if (this.equals(that)) {
            return 0;
        }
        // Orders by descending activityId. For ids 5 and 9, comparing the 5 to the 9 gives 9 - 5 =
        // 4, so 9 sorts first. Unequal activities with the same id also give 0.
        return  that.activityId - this.activityId;
    }
}
