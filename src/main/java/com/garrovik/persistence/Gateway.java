/*
 * Declares the data-access contract the app uses for athletes, activities, segments, leaderboards,
 * challenges, notifications and unsynced activities, along with the keys and codes that results
 * travel with. Most calls take an Android ResultReceiver. Several request classes in this package
 * answer with a Bundle that holds the parsed object under DEFAULT_BUNDLE_KEY. The result codes,
 * keys and sentinel bundles here are shared by the implementation and every receiver, so changing
 * a value changes what each side sees.
 */
package com.garrovik.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.garrovik.data.Activity;
import com.garrovik.data.Athlete;
import com.garrovik.data.AthleteSettings;
import com.garrovik.data.Challenge;
import com.garrovik.data.ChallengeLeaderboard;
import com.garrovik.data.ChallengeParticipants;
import com.garrovik.data.Comments;
import com.garrovik.data.FacebookAthletes;
import com.garrovik.data.FacebookSearch;
import com.garrovik.data.Followers;
import com.garrovik.data.Followings;
import com.garrovik.data.Gender;
import com.garrovik.data.Kudos;
import com.garrovik.data.LiveActivity;
import com.garrovik.data.Photos;
import com.garrovik.data.RelatedActivities;
import com.garrovik.data.RunOrCycleActivityType;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.data.StravaNotification;
import com.garrovik.data.StravaNotifications;
import com.garrovik.data.Streams;
import com.garrovik.data.TrainingVideo;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.data.User;
import com.garrovik.data.Zones;
import com.garrovik.ui.ActivitiesListFragment;

import java.util.List;

public interface Gateway {

	/**
	 * NotificationsRequest, PurchaseRequest and PutActivityRequest each store their parsed result
	 * under this key.
	 */
	public static final String DEFAULT_BUNDLE_KEY = "gson";
	/**
	 * These are the keys for carrying an exception, and a set of errors, inside a result Bundle.
	 */
	public static final String EXCEPTION_BUNDLE_KEY = "exception";
	public static final String ERRORS_BUNDLE_KEY = "errors";
	/**
	 * Each of these six sentinels is a separate empty Bundle created once. Because none holds any
	 * data, they can only be told apart by object identity. Because Bundle is mutable, anything
	 * put into one is seen by every holder of it.
	 */
	public static final Bundle NO_INTERNET_CONNECTION = new Bundle();
	public static final Bundle NETWORK_ERROR = new Bundle();
	public static final Bundle SERVER_ERROR = new Bundle();
	public static final Bundle MAINTENANCE_MODE_ERROR = new Bundle();
	public static final Bundle LOGGED_OUT = new Bundle();
	public static final Bundle NOT_PREMIUM = new Bundle();
	/**
	 * These are Bundle keys for passing an activity id, an activity type, a segment id and a
	 * search query.
	 */
	public static final String ACTIVITY_ID = "activity_id";
	public static final String ACTIVITY_TYPE = "activity_type";
	public static final String SEGMENT_ID = "segment_id";
	public static final String QUERY = "query";

	/**
	 * NotificationsRequest sets this to true only when the fresh notifications equal the cached
	 * ones. When they differ the key is absent, not false.
	 */
	public static final String SAME_AS_CACHE = "cache_version_uptodate";

	// Get best effort flags
	public static final int MOST_RECENT_EFFORT = -1;
	public static final int NO_CONTEXT_EFFORT = -2;

	// ResultReceiver result codes
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;
	public static final int FIELD_ERRORS = 2;
	/**
	 * STARTING_LOAD and STALE sit at Integer.MIN_VALUE and one above it, far from SUCCESS, FAILURE
	 * and FIELD_ERRORS at 0 to 2, so all five codes are distinct.
	 */
	public static final int STARTING_LOAD = Integer.MIN_VALUE;
	public static final int STALE = Integer.MIN_VALUE + 1;

	public boolean removeAthlete(int athleteId);

	public void saveAthlete(Athlete athlete, Bitmap bestEffortBitmap, ResultReceiver receiver);

	public void saveAthleteSettings(AthleteSettings athleteSettings, ResultReceiver receiver);

	public int deleteActivities(String selection, String[] selectionArgs);

	public void saveActivityToDB(Activity activity);

	public void saveUnsyncedActivityToDB(UnsyncedActivity unsyncedActivity);

	public void deleteActivity(int activityId);

	/**
	 * feedId (an athlete or club id) and listMode pick the feed; paginated asks for the page
	 * before the oldest stored activity.
	 */
	public void getActivityFeed(int feedId, ActivitiesListFragment.ListMode listMode, boolean paginated,
			Athlete athlete, ResultReceiver receiver);

	/**
	 * There are two overloads. This one takes only an id and no receiver. The next adds a receiver
	 * and a fullLoad flag. Both return an Activity directly.
	 */
	public Activity getActivity(int activityId);

	public Activity getActivity(int activityId, ResultReceiver receiver, boolean fullLoad);

	public Photos getActivityPhotos(int activityId, ResultReceiver receiver);

	public Athlete getAthlete(int athleteId, ResultReceiver receiver, boolean fullLoad);

	public void getAthleteSegmentEfforts(int segmentId, int athleteId, ResultReceiver receiver);

	/**
	 * This is the longer form of the overload above. It also names an effort id to leave out and a
	 * cap on how many efforts are returned.
	 */
	public void getAthleteSegmentEfforts(int segmentId, int athleteId, long effortIdToExclude, int maxEffortsToReturn,
			ResultReceiver receiver);

	public void getLiveSegmentLeaderboard(int segmentId, ResultReceiver receiver);

	/**
	 * This overload is keyed by a User instead of an athlete id, and its flag is named
	 * forceFullLoad.
	 */
	public Athlete getAthlete(User user, ResultReceiver receiver, boolean forceFullLoad);

	public Followers getFollowers(int athleteId, ResultReceiver receiver);

	public Followings getFollowings(int athleteId, ResultReceiver receiver);

	public Comments getComments(int activityId, ResultReceiver receiver);

	public Kudos getKudos(int activityId, ResultReceiver receiver);

	public Zones loadZones(int activityId, ResultReceiver receiver, boolean forceLoad);

	public Streams loadStreams(int activityId, ResultReceiver receiver);

	public FacebookAthletes getFacebookContacts(ResultReceiver receiver);

	public void searchForAthletes(String query, int perPage, int page, ResultReceiver receiver);

	public FacebookSearch searchFacebookContacts(String query, int perPage, int page, ResultReceiver receiver);

	public void getSegment(int segmentId, Context context, ResultReceiver receiver, boolean loadEfforts);

	public SegmentLeaderboard getSegmentLeaderboard(int segmentId, Gender gender, int pageNum, Context context,
			ResultReceiver receiver);

	/**
	 * The weight, age and time filters are the enums of this package, each carrying an mServerName
	 * string and a display string id. clubId is a boxed Integer, so it may be passed as null.
	 */
	public SegmentLeaderboard getSegmentLeaderboard(int segmentId, Gender gender, LeaderboardWeightCategory weightCategory,
			LeaderboardAgeCategory ageCategory, Integer clubId, LeaderboardTimeCategory timeCategory,
			boolean followingOnly, int pageNum, Context context, ResultReceiver receiver);

	public void doSegmentExplore(String bounds, int minCat, int maxCat, RunOrCycleActivityType activityType,
			Context context, ResultReceiver receiver);

	public RelatedActivities getRelatedActivities(int activityId, ResultReceiver receiver);

	public String getUrlUnderRedirect(String url);

	public Challenge[] getRelevantChallenges(ResultReceiver receiver);

	public Challenge getChallenge(int challengeId, ResultReceiver receiver, boolean forceLoad);

	public void getLiveFriends(ResultReceiver resultReceiver);

	public ChallengeLeaderboard getChallengeLeaderboard(int challengeId, boolean friendsOnly, int pageSize,
			int pageNum, ResultReceiver receiver);

	public ChallengeParticipants getChallengeFriends(int challengeId, ResultReceiver receiver);

	/**
	 * PurchaseRequest takes the same token and product, posts them as JSON and returns a
	 * PurchaseResponse under DEFAULT_BUNDLE_KEY.
	 */
	public void handlePurchase(String token, String product, ResultReceiver receiver);

	public StravaNotifications getNotifications(ResultReceiver receiver);

	/**
	 * There are three ways to mark notifications read: by notification objects, by an array of
	 * boxed ids, or by a single id. MarkNotificationsReadRequest and MarkNotificationReadRequest
	 * take the Integer[] and int forms.
	 */
	public void markNotificationsRead(StravaNotification[] notifications, ResultReceiver receiver);

	public void markNotificationsRead(Integer[] notifications, ResultReceiver receiver);

	public void markNotificationRead(int id, ResultReceiver receiver);

	public void registerDeviceNotifications(String gcmDeviceToken);

	public void updateTrainingVideoViewDuration(int videoId, int viewId, long viewTimeInSeconds, ResultReceiver receiver);

	public void putLiveActivityUpdate(LiveActivity liveActivity, int numNewPoints, ResultReceiver receiver);

	public void postLiveActivity(String gpsType, ResultReceiver receiver);

	public void linkFacebookAccessToken(String accessToken, ResultReceiver receiver);

	/**
	 * PutActivityRequest takes the same Activity, sends its editable fields in a PUT and saves the
	 * returned copy locally.
	 */
	public void putActivity(Activity activity, ResultReceiver receiver);

	public void putLiveStatusUpdate(LiveActivity liveActivity, String message, long photoId, double alertIntervalMeters,
			boolean live, ResultReceiver receiver);

	void followAthlete(Athlete athlete, ResultReceiver receiver);

	void postActivityToFacebookOpenGraph(int activityId, ResultReceiver receiver);

	void acceptFollowRequest(Athlete athlete, ResultReceiver receiver);

	void rejectFollower(Athlete athlete, ResultReceiver receiver);

	public void unfollowAthlete(Athlete athlete, ResultReceiver receiver);

	void invalidateStreamsAndZonesCaches();

	TrainingVideo[] getTrainingVideos(ResultReceiver receiver);

	TrainingVideo getTrainingVideoDetails(int videoId, ResultReceiver receiver);

	void getTrainingVideoStreamingUrl(int videoId, int videoViewTimeInSeconds, ResultReceiver receiver);

	Challenge joinChallenge(int challengeId, ResultReceiver receiver);

	void leaveChallenge(int challengeId, ResultReceiver receiver);

	void deleteKudo(int activityId, ResultReceiver receiver);

	void putKudo(int activityId, ResultReceiver receiver);

	void putComment(int activityId, String comment, ResultReceiver receiver);

	void deleteComment(int activityId, int commentId, ResultReceiver receiver);

	/**
	 * This is a varargs method, so it can be called with one sync state, several, or none.
	 */
	List<String> getUnsyncedActivityGuids(UnsyncedActivity.SyncState... syncStates);

	UnsyncedActivity getUnsyncedActivity(String guid);

	void deleteUnsyncedActivity(String guid);

	List<UnsyncedActivity> getInProgressUnsyncedActivities();

	List<UnsyncedActivity> getFinishedUnsyncedActivities();

	List<UnsyncedActivity> getAllUnsyncedActivities();

}
