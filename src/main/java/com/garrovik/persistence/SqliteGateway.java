/*
 * Serves the app's data from an SQLite cache of JSON rows while queuing network requests that
 * refresh or change that data on the server. Most read methods load the cached row and return it
 * at once. They then use the row's age (one, fifteen or thirty minutes) or a force flag to decide
 * between queuing a request object and answering the receiver straight from cache. Each request is
 * built with this gateway and wrapped in a NetworkCallRunnable on a four-thread pool. Cached rows
 * are read by an id column with updated_at and json columns, and writes go through replace, so a
 * row that clashes on a key is overwritten.
 */
package com.garrovik.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.garrovik.BaseStravaApplication;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.api.ApiClient;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Activity;
import com.garrovik.data.Athlete;
import com.garrovik.data.AthleteSettings;
import com.garrovik.data.Challenge;
import com.garrovik.data.ChallengeLeaderboard;
import com.garrovik.data.ChallengeParticipants;
import com.garrovik.data.Comments;
import com.garrovik.data.DbGson;
import com.garrovik.data.FacebookAthletes;
import com.garrovik.data.FacebookSearch;
import com.garrovik.data.Followers;
import com.garrovik.data.Followings;
import com.garrovik.data.Gender;
import com.garrovik.data.Kudos;
import com.garrovik.data.LiveActivity;
import com.garrovik.data.Photos;
import com.garrovik.data.RelatedActivities;
import com.garrovik.data.ResourceState;
import com.garrovik.data.RunOrCycleActivityType;
import com.garrovik.data.Segment;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.data.StravaNotification;
import com.garrovik.data.StravaNotifications;
import com.garrovik.data.Streams;
import com.garrovik.data.TrainingVideo;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.data.UnsyncedActivity.SyncState;
import com.garrovik.data.User;
import com.garrovik.data.Zones;
import com.garrovik.ui.ActivitiesListFragment.ListMode;
import com.garrovik.util.AppLog;
import com.garrovik.util.ChallengeComparators;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.DbAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Request objects are built with this instance, so the package-private fields and write helpers
 * below are what they can reach.
 */
public class SqliteGateway implements Gateway
{
    final SQLiteDatabase db;
    final ApiClient apiClient;
    /**
     * Supplies the logged-in user, whose athlete id keys some cache rows and is captured with each
     * queued request, plus the repository and the resources used for sorting challenges.
     */
    final BaseStravaApplication application;
    /**
     * Shared by every runAsync call, so all requests from this gateway compete for the same
     * threads.
     */
    private final ExecutorService executor;

    public SqliteGateway(SQLiteDatabase database, ApiClient apiClient,
            BaseStravaApplication application)
    {
        this.db = database;
        this.apiClient = apiClient;
        this.application = application;

        // A fixed pool of four threads: at most four requests run at once, and the rest wait in
        // the pool's queue in submission order.
        executor = Executors.newFixedThreadPool(4);
    }

    @Override
    public boolean removeAthlete(int userId)
    {
        // Returns true when at least one row went away and false when the athlete was not cached.
        return db.delete("athletes", "id=" + userId, null) > 0;
    }

    @Override
    public Athlete getAthlete(int userId, ResultReceiver resultReceiver, boolean forceServerRefresh)
    {
        // Returns the cached athlete, or null when none is stored, whatever the receiver path
        // does. With no receiver nothing is queued, so the call is a pure cache read.
        Athlete athlete = loadGson(String.valueOf(userId), "athletes", Athlete.class);
        if (resultReceiver != null)
        {
            // A missing athlete counts as stale, so a cache miss always queues a fetch. A row
            // under fifteen minutes old is sent back as SUCCESS without touching the network.
            if (forceServerRefresh || isStale(athlete)) {
                refreshAthleteAsync(userId, resultReceiver);
            }
            else {
                resultReceiver.send(Gateway.SUCCESS, toCacheBundle(athlete));
            }
        }

        return athlete;
    }

    @Override
    public Athlete getAthlete(User user, ResultReceiver resultReceiver, boolean forceRefresh) {
        Athlete athlete = null;
        // When the user is logged out, the database check is skipped, athlete stays null, and
        // isStale(null) forces the refresh below.
        if (user.getAthleteId() != User.LOGGED_OUT_ATHLETE_ID) {
            AppLog.verbose("GatewayImpl", "Checking for athlete in database. Athlete ID is " + user.getAthleteId());
            athlete = loadGson(String.valueOf(user.getAthleteId()), "athletes", Athlete.class);
            if (athlete == null) {
                AppLog.verbose("GatewayImpl", "Athlete " + user.getAthleteId() + " not found in database");
            } else {
                AppLog.verbose("GatewayImpl", "Athlete " + user.getAthleteId() + " found in database");
            }
        } else {
            AppLog.verbose("GatewayImpl", "user.getAthleteId() is 0 . Skipping database check.");
        }
        if(forceRefresh || isStale(athlete)) {
            // This refresh is queued with -1 as the athlete id rather than the user's id, and
            // resultReceiver is passed on without a null check.
            refreshAthleteAsync(-1, resultReceiver);
        }
        return athlete;
    }

    @Override
    public void followAthlete(Athlete athlete, ResultReceiver receiver) {
        // This and the three calls after it only queue their request; nothing in the cache changes
        // here.
        runAsync(receiver, new FollowAthleteRequest(this, athlete));
    }

    @Override
    public void unfollowAthlete(Athlete athlete, ResultReceiver receiver) {
        runAsync(receiver, new UnfollowAthleteRequest(this, athlete));
    }

    @Override
    public void acceptFollowRequest(Athlete athlete, ResultReceiver receiver) {
        runAsync(receiver, new AcceptAthleteRequest(this, athlete));
    }

    @Override
    public void rejectFollower(Athlete athlete, ResultReceiver receiver) {
        runAsync(receiver, new RejectAthleteRequest(this, athlete));
    }

    @Override
    public void saveAthlete(Athlete updatedAthlete, Bitmap photo,
            ResultReceiver resultReceiver)
    {
        // The local row is written before the upload is queued, so cache reads see the edit before
        // the server answers.
        replaceGson(updatedAthlete);
        AnalyticsManager.setAthlete(updatedAthlete);
        // Round-tripping through JSON gives a separate Athlete. Clearing stats on the request copy
        // therefore leaves updatedAthlete, already saved above, with its stats.
        Athlete requestAthlete = GsonUtil.fromJson(updatedAthlete.toJson(), Athlete.class);
        requestAthlete.clearStats();
        runAsync(resultReceiver, new UpdateAthleteProfileRequest(this, photo, requestAthlete));
    }

    @Override
    public void saveAthleteSettings(AthleteSettings settings, ResultReceiver receiver) {
        runAsync(receiver, new AthleteSettingsRequest(this, settings));
    }

    @Override
    public Comments getComments(int activityId, ResultReceiver receiver) {
        // The cached comments are returned and also handed to the request, which is queued
        // whatever their age.
        Comments comments = loadGson(String.valueOf(activityId), "comments", Comments.class);
        runAsync(receiver, new ActivityCommentsRequest(this, activityId, comments));

        return comments;
    }

    @Override
    public void putComment(int activityId, String text, ResultReceiver receiver) {
        runAsync(receiver, new CommentPostRequest(this, activityId, text));
    }

    @Override
    public void deleteComment(int activityId, int commentId, ResultReceiver receiver) {
        runAsync(receiver, new CommentDeleteRequest(this, activityId, commentId));
    }

    @Override
    public Kudos getKudos(int activityId, ResultReceiver receiver) {
        Kudos kudos = loadGson(String.valueOf(activityId), "kudos", Kudos.class);
        runAsync(receiver, new ActivityKudosRequest(this, activityId, kudos));

        return kudos;
    }

    /**
     * Linear scan by id, and a null array yields false. Example: ids [5, 9] with currenAthlete 9
     * return true on the second check.
     */
    boolean containsAthlete(Athlete[] mKudos, int currenAthlete) {
        boolean retValue = false;

        if (mKudos != null) {
            for (Athlete kudoAthlete : mKudos) {
                if (kudoAthlete.getId() == currenAthlete) {
                    retValue = true;
                    break;
                }
            }
        }
        return retValue;
    }

    @Override
    public void putKudo(int activityId, ResultReceiver receiver) {
        // Increment the activity summary kudo count before posting
        application.getRepository().incrementActivitySummaryKudoCount(activityId);
        // The repository count is already raised when the request starts, since the increment runs
        // on this thread before queuing.
        runAsync(receiver, new KudosPostRequest(this, activityId));
    }

    @Override
    public void postActivityToFacebookOpenGraph(int activityId, ResultReceiver receiver) {
        runAsync(receiver, new ActivityShareRequest(this, activityId));
    }

    @Override
    public void deleteKudo(int activityId, ResultReceiver receiver) {
        // Unlike putKudo, no local count is touched before queuing.
        runAsync(receiver, new KudosDeleteRequest(this, activityId));
    }

    @Override
    public void getSegment(int segmentId, Context context, ResultReceiver receiver, boolean refreshOnly)
    {
        // Segments use the thirty-minute window. When forced or stale, any cached copy goes out as
        // STALE and a fetch follows; when fresh, the cached segment is sent as SUCCESS with no
        // fetch. The receiver is used without a null check, and these bundles lack the
        // SAME_AS_CACHE entry that toCacheBundle adds.
        Segment savedSegment = loadGson(String.valueOf(segmentId), "segments", Segment.class);
        if (refreshOnly || isStaleHalfHour(savedSegment)) {
            if (savedSegment != null) {
                // Send the cached segment immediately while refreshing.
                Bundle guts = new Bundle();
                guts.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, savedSegment);
                receiver.send(Gateway.STALE, guts);
            }
            runAsync(receiver, new SegmentRequest(this, segmentId));
        } else if (savedSegment != null) {
            Bundle guts = new Bundle();
            guts.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, savedSegment);
            receiver.send(Gateway.SUCCESS, guts);
        }
    }

    @Override
    public SegmentLeaderboard getSegmentLeaderboard(int segmentId, Gender gender, int perPage,
            Context context, ResultReceiver receiver)
    {
        // Shorthand with every optional filter unset, so the URL carries only gender, when given,
        // and per_page.
        return getSegmentLeaderboard(segmentId, gender, null, null, null, null, false, perPage, context, receiver);
    }

    @Override
    public SegmentLeaderboard getSegmentLeaderboard(int segmentId, Gender gender, LeaderboardWeightCategory weightCategory,
            LeaderboardAgeCategory ageCategory, Integer clubId, LeaderboardTimeCategory timeCategory, boolean filterByFollowing,
            int perPage, Context context, ResultReceiver receiver)
    {
        // Parameters are appended in a fixed order, so the same filters always yield the same URI
        // string and the same cache key below. ALL categories are left out, exactly as null ones
        // are.
        Uri.Builder builder = ApiUrls.baseUri();

        builder.appendPath("segments").appendPath(String.valueOf(segmentId)).appendPath("leaderboard");
        if (gender != null) {
            builder.appendQueryParameter("gender", gender.getCode());
        }
        if (weightCategory != null && weightCategory != LeaderboardWeightCategory.ALL) {
            builder.appendQueryParameter("weight_class", weightCategory.mServerName);
        }
        if (ageCategory != null && ageCategory != LeaderboardAgeCategory.ALL) {
            builder.appendQueryParameter("age_group", ageCategory.mServerName);
        }
        if (filterByFollowing) {
            builder.appendQueryParameter("following", "true");
        }
        if (clubId != null) {
            builder.appendQueryParameter("club_id", clubId.toString());
        }
        if (timeCategory != null && timeCategory != LeaderboardTimeCategory.ALL) {
            builder.appendQueryParameter("date_range", timeCategory.mServerName);
        }

        builder.appendQueryParameter("per_page", String.valueOf(perPage));

        Uri uri = builder.build();
        // The cache key is the URI's hash, so each filter and page-size combination has its own
        // row. Example: segment 42 with no filters and perPage 10 gives
        // .../segments/42/leaderboard?per_page=10, and that URI's hash is the id looked up. The
        // request always runs, and the cached board is returned now.
        SegmentLeaderboard leaderboard = loadGson(String.valueOf(uri.hashCode()), "segment_leaderboards", SegmentLeaderboard.class);
        runAsync(receiver, new SegmentLeaderboardRequest(this, uri));

        return leaderboard;
    }

    @Override
    public void getAthleteSegmentEfforts(int segmentId, int athleteId, ResultReceiver receiver)
    {
        // Defaults: no effort excluded (-1) and the maximum of three efforts.
        getAthleteSegmentEfforts(segmentId, athleteId, -1L, 3, receiver);
    }

    @Override
    public void getAthleteSegmentEfforts(int segmentId, int athleteId, long effortIdToExclude, int maxEffortsToReturn, ResultReceiver receiver)
    {
        // Throws IllegalArgumentException for counts outside 0..3 before anything is queued. For
        // example, 4 fails here and 0 passes.
        Preconditions.checkArgument(maxEffortsToReturn >= 0 && maxEffortsToReturn <= 3, "count must be between 0 and 3");
        runAsync(receiver, new SegmentEffortsRequest(this, segmentId, athleteId, effortIdToExclude, maxEffortsToReturn));
    }

    @Override
    public void doSegmentExplore(String bounds, int minCategory, int maxCategory, RunOrCycleActivityType activityType,
            Context context, ResultReceiver resultReceiver)
    {
        // Only RUN maps to running; every other type is sent as cycling.
        String activityTypeString = activityType.equals(RunOrCycleActivityType.RUN) ? "running" : "cycling";

        Uri uri = ApiUrls.baseUri().appendPath("segments").appendPath("explore")
            .appendQueryParameter("bounds", bounds)
            .appendQueryParameter("min_cat", String.valueOf(minCategory))
            .appendQueryParameter("max_cat", String.valueOf(maxCategory))
            .appendQueryParameter("activity_type", activityTypeString)
            .build();

        runAsync(resultReceiver, new SegmentExploreRequest(this, uri, activityType));
    }

    @Override
    public Streams loadStreams(int activityId, ResultReceiver receiver) {
        // Streams are fetched on every call regardless of age. The cached copy is only returned
        // and is not passed to the request.
        Streams streams = loadGson(String.valueOf(activityId), "streams", Streams.class);
        runAsync(receiver, new ActivityStreamsRequest(this, activityId));

        return streams;
    }

    @Override
    public void invalidateStreamsAndZonesCaches()
    {
        // Setting updated_at to 0 makes the current time minus 0 exceed every staleness window, so
        // the next loadZones fetches again for any activity. The rows stay, so cached values are
        // still returned meanwhile.
        ContentValues values = new ContentValues();
        values.put("updated_at", 0);
        db.update("streams", values, null, null);
        db.update("zones", values, null, null);
    }

    @Override
    public Zones loadZones(int activityId, ResultReceiver resultReceiver, boolean forceFlush) {
        Zones savedZones = loadGson(String.valueOf(activityId), "zones", Zones.class);
        // Fifteen-minute window, which forceFlush skips. The request is not given the cached
        // zones.
        if (forceFlush || isStale(savedZones)) {
            runAsync(resultReceiver, new ActivityZonesRequest(this, activityId));
        } else if ( resultReceiver != null ) {
            // Send the cached zones immediately.
            resultReceiver.send(Gateway.SUCCESS, toCacheBundle(savedZones));
        }

        return savedZones;
    }

    private void refreshAthleteAsync(int athleteId, ResultReceiver resultReceiver)
    {
        runAsync(resultReceiver, new AthleteRequest(this, athleteId));
    }

    @Override
    public void getActivityFeed(int feedId, ListMode mode, boolean paginated,
            Athlete activitiesAthlete, ResultReceiver resultReceiver)
    {
        // Feeds have no cached read here; the caller gets data only through the receiver.
        ActivityListRequest request = new ActivityListRequest(this, mode, feedId, paginated, activitiesAthlete);
        runAsync(resultReceiver, request);
    }

    @Override
    public Followings getFollowings(int athleteId, ResultReceiver receiver) {
        // Always queued; the cached list is both returned and passed to the request, as in
        // getFollowers below.
        Followings savedFollowings = loadGson(String.valueOf(athleteId), "followings", Followings.class);
        runAsync(receiver, new FriendsRequest(this, athleteId, savedFollowings));

        return savedFollowings;
    }

    @Override
    public Followers getFollowers(int athleteId, ResultReceiver receiver) {
        Followers savedFollowers = loadGson(String.valueOf(athleteId), "followers", Followers.class);
        runAsync(receiver, new FollowersRequest(this, athleteId, savedFollowers));

        return savedFollowers;
    }

    @Override
    public void linkFacebookAccessToken(String fbAccessToken, ResultReceiver receiver) {
        runAsync(receiver, new FacebookTokenRequest(this, fbAccessToken));
    }

    @Override
    public FacebookSearch searchFacebookContacts(String query, int perPage, int page, ResultReceiver receiver) {
        Uri uri = ApiUrls.baseUri()
                .appendPath("athlete").appendPath("facebook-search")
                .appendQueryParameter("query", query)
                .appendQueryParameter("per_page", String.valueOf(perPage))
                .appendQueryParameter("page", String.valueOf(page))
                .build();

        // Keyed like the segment leaderboards by the URI's hash, so each query, page size and page
        // has its own cached row.
        FacebookSearch faceBookSearch = loadGson(
                String.valueOf(uri.hashCode()), "facebook_search", FacebookSearch.class);

        runAsync(receiver, new FacebookSearchRequest(this, uri, query));
        return faceBookSearch;
    }

    @Override
    public FacebookAthletes getFacebookContacts(ResultReceiver receiver) {
        // One cached contact list per logged-in athlete, keyed by that athlete's id.
        FacebookAthletes faceBookContacts = loadGson(String.valueOf(application.getUser().getAthleteId()),
                "facebook_athletes", FacebookAthletes.class);
        runAsync(receiver, new FacebookContactsRequest(this, faceBookContacts));

        return faceBookContacts;
    }

    @Override
    public void searchForAthletes(String query, int perPage, int page, ResultReceiver receiver) {
        runAsync(receiver, new AthleteSearchRequest(this, query, perPage, page));
    }

    @Override
    public Activity getActivity(int activityId, ResultReceiver receiver, boolean refreshOnly) {
        Activity activity = null;
        // Activities are found in two steps: activity_id gives the row's id column, which is then
        // the key for the json row. A result of -1 means no row, so activity stays null.
        long databaseId = findActivityDatabaseId(activityId);
        if (databaseId > -1) {
            activity = loadGson(String.valueOf(databaseId), "activities", Activity.class);
            if (activity != null) {
                // postGsonProcess runs on each loaded copy, matching saveActivityToDB, which runs
                // it before saving.
                activity.postGsonProcess();
            }
        }
        // A fetch is queued, with the cached copy passed along, when there is no cache, the call
        // is forced, the copy is older than thirty minutes, or only a summary is stored. Otherwise
        // the cached detail is sent as SUCCESS, and that branch calls receiver without a null
        // check.
        if (activity == null || refreshOnly
                || isStaleHalfHour(activity)
                || activity.getResourceState() == ResourceState.SUMMARY) {
            runAsync(receiver, new ActivityRequest(this, activityId, activity));
        } else {
            receiver.send(Gateway.SUCCESS, toCacheBundle(activity));
        }

        return activity;
    }

    @Override
    public RelatedActivities getRelatedActivities(int activityId, ResultReceiver receiver) {
        // One-minute window; a stale or missing list is passed to the request.
        RelatedActivities savedList = loadGson(String.valueOf(activityId), "related_activites", RelatedActivities.class);
        if (isStaleMinute(savedList)) {
            runAsync(receiver, new RelatedActivitiesRequest(this, activityId, savedList));
        } else if (receiver != null) {
            receiver.send(Gateway.SUCCESS, toCacheBundle(savedList));
        }

        return savedList;
    }

    @Override
    public Activity getActivity(int id) {
        Activity activity = null;
        // Cache-only lookup with no network call; a negative id returns null without querying.
        if (id > -1) {
            long databaseId = findActivityDatabaseId(id);
            if (databaseId > -1) {
                activity = loadGson(String.valueOf(databaseId), "activities", Activity.class);
                if (activity != null) {
                    activity.postGsonProcess();
                }
            }
        }
        return activity;
    }

    @Override
    public UnsyncedActivity getUnsyncedActivity(String guid)
    {
        // A null or empty guid returns null at once.
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        // Scans every unsynced activity, finished or not, decoding all rows, and returns the first
        // guid match.
        List<UnsyncedActivity> unsyncedActivities = getAllUnsyncedActivities();
        for (UnsyncedActivity uA : unsyncedActivities)
        {
            if (guid.equals(uA.getGuid()))
            {
                return uA;
            }
        }
        return null;
    }

    @Override
    public void deleteActivity(int activityId)
    {
        // Matches the server-side activity_id column, not the row id; the deleted-row count is
        // only logged.
        int rows = db.delete("activities", "activity_id=?",
                new String[] {Integer.toString(activityId)});
        AppLog.verbose("GatewayImpl", "Deleting activityId= " + activityId + ", result=" + rows);
    }

    @Override
    public void deleteUnsyncedActivity(String guid)
    {
        // The lookup comes first, so an unknown guid skips every delete and falls through to the
        // warning.
        UnsyncedActivity unsyncedActivity = getUnsyncedActivity(guid);
        if (unsyncedActivity != null)
        {
            // Delete associated waypoints, heartrates
            db.delete("waypoints", "ride_id = ? ", new String[]{guid});
            db.delete("heartrates", "ride_id = ? ", new String[]{guid});

            // No column holds the guid, so scan the serialized rows for it.
            Cursor cursor = null;
            try {
                // Retrieve rows
                cursor = db.query("activities_unsynced",
                        new String[] { "json", "id" }, null, null, null, null, null);
                // Iterate through the rows
                int rowId = -1;
                // Decodes each row until the guid matches, and the first match's id is the one
                // deleted. Example: rows (id 3, guid a) and (id 7, guid b) searched for guid b set
                // rowId to 7.
                while (cursor.moveToNext())
                {
                    UnsyncedActivity dbUnsyncedActivity = GsonUtil.fromJson(cursor.getString(0),
                            UnsyncedActivity.class);
                    if (dbUnsyncedActivity.getGuid().equals(unsyncedActivity.getGuid()))
                    {
                        rowId = cursor.getInt(1);
                        break;
                    }
                }
                if (rowId != -1)
                {
                    int rowsAffected = db.delete("activities_unsynced", "id=?",
                            new String[]{Integer.toString(rowId)});
                    AppLog.verbose("GatewayImpl",
                            "Deleting guid= " + guid + ", result=" + rowsAffected);
                    // Returning inside try still runs the finally that closes the cursor. Only
                    // this path skips the warning.
                    return;
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        // Reached when the guid is unknown or when no row's json matches; in the second case the
        // waypoints and heartrates are already deleted.
        AppLog.warn("GatewayImpl", "Failure deleting UnsyncedActivity with guid= " + guid);
    }

    @Override
    public String getUrlUnderRedirect(String urlStringToResolve) {
        String urlUnderRedirect = null;
        try {
            // Runs on the calling thread and blocks on network I/O. With redirects off, the first
            // response's Location header is read. A missing header gives null, which new URL
            // rejects with MalformedURLException, so the method returns null then, as it does on
            // any I/O error.
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlStringToResolve).openConnection();
            urlConnection.setInstanceFollowRedirects(false);
            urlUnderRedirect = new URL(urlConnection.getHeaderField("Location")).toString();
        } catch (MalformedURLException e) {
            AppLog.warn("GatewayImpl", "", e);
        } catch (IOException e) {
            AppLog.warn("GatewayImpl", "", e);
        }
        return urlUnderRedirect;
    }

    @Override
    public int deleteActivities(String whereClause, String[] whereArgs)
    {
        // The where clause is built by the caller; a null clause deletes every activity row, as
        // SQLiteDatabase.delete does.
        int rowsAffected = db.delete("activities", whereClause, whereArgs);
        AppLog.verbose("GatewayImpl", String.format("Deleted %d rides matching criteria: %s", rowsAffected, whereClause));
        return rowsAffected;
    }

    @Override
    public void putActivity(Activity activity, ResultReceiver receiver) {
        runAsync(receiver, new PutActivityRequest(this, activity));
    }

    @Override
    public void handlePurchase(String signedData, String signature, ResultReceiver receiver) {
        runAsync(receiver, new PurchaseRequest(this, signedData, signature));
    }

    @Override
    public StravaNotifications getNotifications(ResultReceiver receiver) {
        // Notifications are cached per logged-in athlete and refreshed on every call.
        StravaNotifications savedList = loadGson(String.valueOf(
                application.getUser().getAthleteId()), "notifications", StravaNotifications.class);
        runAsync(receiver, new NotificationsRequest(this, savedList));

        return savedList;
    }

    @Override
    public void markNotificationsRead(StravaNotification[] notifications, ResultReceiver receiver) {

        // Copies the ids in order. An empty input reaches the overload below, which then queues
        // nothing and never calls the receiver.
        Integer[] ids = new Integer[notifications.length];
        int i = 0;
        for (StravaNotification n : notifications) {
            ids[i++] = n.getId();
        }
        markNotificationsRead(ids, receiver);
    }

    @Override
    public void markNotificationsRead(Integer[] ids, ResultReceiver receiver) {
        // With no ids, the method returns without a request or a callback.
        if (ids.length == 0) return;
        runAsync(receiver, new MarkNotificationsReadRequest(this, ids));
    }

    @Override
    public void markNotificationRead(int id, ResultReceiver receiver) {
        runAsync(receiver, new MarkNotificationReadRequest(this, id));
    }

    @Override
    public void registerDeviceNotifications(String registrationId) {
        // No receiver is given, so the outcome of registration is reported to no caller.
        runAsync(null, new RegisterDeviceRequest(this, registrationId));
    }

    @Override
    public void postLiveActivity(String gpsType, ResultReceiver listener) {
        runAsync(listener, new CreateLiveActivityRequest(this, gpsType));
    }

    @Override
    public void putLiveActivityUpdate(LiveActivity recordingActivity, int numNewPoints, ResultReceiver listener) {
        runAsync(listener, new UploadLivePointsRequest(this, recordingActivity, numNewPoints));
    }

    @Override
    public void putLiveStatusUpdate(LiveActivity recordingActivity, String unitSystem, long duration, double distance, boolean hasEffort, ResultReceiver listener) {
        runAsync(listener, new UpdateLiveStatusRequest(this, hasEffort, duration, distance, unitSystem, recordingActivity));
    }

    @Override
    public void getLiveSegmentLeaderboard(int segmentId, ResultReceiver listener) {
        runAsync(listener, new GetLiveSegmentLeaderboardRequest(this, segmentId));
    }

    @Override
    public void getLiveFriends(ResultReceiver listener) {
        runAsync(listener, new GetLiveFriendsRequest(this));
    }

    @Override
    public Challenge[] getRelevantChallenges(ResultReceiver resultReceiver)
    {
        // Only rows whose relevant column is above 0 are loaded, then sorted before returning. The
        // comparator and the sorted array both go to the request.
        List<Challenge> relevantChallenge = loadRelevantChallenges();
        Comparator activityTypeComparator = ChallengeComparators.getActivityTypeComparator(application.getResources());
        Collections.sort(relevantChallenge, activityTypeComparator);
        Challenge[] relevantChallengeArray = relevantChallenge.toArray(new Challenge[relevantChallenge.size()]);
        runAsync(resultReceiver, new SyncRelevantChallengesRequest(this, activityTypeComparator, relevantChallengeArray));

        return relevantChallengeArray;
    }

    @Override
    public Challenge getChallenge(int challengeId, ResultReceiver receiver, boolean refreshOnly)
    {
        Challenge savedChallenge = loadChallenge(String.valueOf(challengeId));
        // Refresh when forced, when missing or older than a minute, or when the stored copy is not
        // in DETAIL state; otherwise answer from cache.
        if (refreshOnly || isStaleMinute(savedChallenge) || (savedChallenge != null && savedChallenge.getResourceState() != ResourceState.DETAIL)) {
            runAsync(receiver, new GetChallengeRequest(this, challengeId, savedChallenge));
        } else if (receiver != null) {
            receiver.send(Gateway.SUCCESS, toCacheBundle(savedChallenge));
        }

        return savedChallenge;
    }

    @Override
    public void leaveChallenge(int challengeId, ResultReceiver receiver)
    {
        // The cached challenge, possibly null, is passed to the request; nothing is returned or
        // sent from cache.
        Challenge savedChallenge = loadChallenge(String.valueOf(challengeId));
        runAsync(receiver, new UpdateChallengeAthletesRequest(this, challengeId, savedChallenge));
    }

    @Override
    public Challenge joinChallenge(int challengeId, ResultReceiver receiver)
    {
        // Like leaving, but the cached challenge is also returned to the caller.
        Challenge savedChallenge = loadChallenge(String.valueOf(challengeId));
        runAsync(receiver, new GetChallengeAthletesRequest(this, challengeId, savedChallenge));
        return savedChallenge;
    }

    @Override
    public ChallengeParticipants getChallengeFriends(int challengeId, ResultReceiver receiver)
    {
        ChallengeParticipants savedParticipants = loadGson(String.valueOf(challengeId),
                "challenge_participants", ChallengeParticipants.class);
        // One-minute window, the same as getChallenge.
        if (isStaleMinute(savedParticipants))
        {
            runAsync(receiver, new GetChallengeParticipantsRequest(this, challengeId, savedParticipants));
        }
        else if (receiver != null)
        {
            receiver.send(Gateway.SUCCESS, toCacheBundle(savedParticipants));
        }
        return savedParticipants;
    }

    @Override
    public ChallengeLeaderboard getChallengeLeaderboard(int challengeId, boolean fetchFriends, int numPerPage,
            int pageNo, ResultReceiver receiver)
    {
        Uri uri = ApiUrls.baseUri()
                .appendPath("challenges")
                .appendPath(String.valueOf(challengeId))
                .appendPath("leaderboard")
                .appendQueryParameter("filter", fetchFriends ? "friends" : "none")
                .appendQueryParameter("per_page", String.valueOf(numPerPage))
                .appendQueryParameter("page", String.valueOf(pageNo))
                .build();

        // Keyed by the hash of the URI string, so friends versus everyone, page size and page each
        // get their own row. Example: challenge 5, friends, 20 per page, page 2 ends in
        // /challenges/5/leaderboard?filter=friends&per_page=20&page=2.
        ChallengeLeaderboard leaderboard = loadGson(String.valueOf(uri.toString().hashCode()),
                "challenge_leaderboards", ChallengeLeaderboard.class);
        runAsync(receiver, new GetChallengeLeaderboardRequest(this, uri, leaderboard));

        return leaderboard;
    }

    @Override
    public Photos getActivityPhotos(int activityId, ResultReceiver receiver)
    {
        Photos photos = loadGson(String.valueOf(activityId), "photos", Photos.class);
        // Fifteen-minute window; fresh photos go to the receiver as SUCCESS with no fetch.
        if (isStale(photos))
        {
            runAsync(receiver, new GetActivityPhotosRequest(this, activityId, photos));
        }
        else if (receiver != null)
        {
            receiver.send(Gateway.SUCCESS, toCacheBundle(photos));
        }

        return photos;
    }

    @Override
    public TrainingVideo[] getTrainingVideos(ResultReceiver receiver)
    {
        // All cached videos are loaded. An empty table, or any one row older than fifteen minutes,
        // queues a fetch of the full list. When all are fresh, the receiver is never called, so
        // callers rely on the returned array.
        List<TrainingVideo> trainingVideos = loadAllGsons("training_videos", TrainingVideo.class);
        TrainingVideo[] videoArray = trainingVideos.toArray(new TrainingVideo[trainingVideos.size()]);
        if (videoArray.length == 0 || anyStale(videoArray))
        {
            runAsync(receiver, new GetTrainingVideosRequest(this, videoArray));
        }
        return videoArray;
    }

    @Override
    public void getTrainingVideoStreamingUrl(int videoId, int videoViewTimeInSeconds, ResultReceiver resultReceiver)
    {
        runAsync(resultReceiver, new PostTrainingVideoViewRequest(this, videoId, videoViewTimeInSeconds));
    }

    @Override
    public TrainingVideo getTrainingVideoDetails(int videoId, ResultReceiver resultReceiver)
    {
        TrainingVideo video = loadGson(String.valueOf(videoId), "training_videos", TrainingVideo.class);
        // Always fetched; the cached details, if any, are returned now and passed along.
        runAsync(resultReceiver, new GetTrainingVideoRequest(this, videoId, video));
        return video;
    }

    @Override
    public void updateTrainingVideoViewDuration(int videoId, int viewId, long viewTimeInSeconds, ResultReceiver receiver)
    {
        runAsync(receiver, new PostVideoViewTimeRequest(this, videoId, viewId, viewTimeInSeconds));
    }

    private static boolean isStale(DbGson gson) {
        // 900000 ms is fifteen minutes.
        return isOlderThan(gson, 900000);
    }

    private static boolean isStaleHalfHour(DbGson gson) {
        // 1800000 ms is thirty minutes.
        return isOlderThan(gson, 1800000);
    }

    private static boolean isStaleMinute(DbGson gson) {
        // 60000 ms is one minute.
        return isOlderThan(gson, 60000);
    }

    private static boolean isOlderThan(DbGson gson, int olderMilliseconds)
    {
        // A null object is always stale, and the comparison is strict. With updatedAt 1,000,000
        // and the fifteen-minute window, a current time of 1,900,000 is still fresh and 1,900,001
        // is stale.
        return gson == null || ClockProvider.getClock().currentTimeMillis() - gson.getUpdatedAt() > olderMilliseconds;
    }

    private boolean anyStale(DbGson[] objects)
    {
        // Stops at the first stale element. An empty array yields false, which is why
        // getTrainingVideos checks length separately.
        boolean anyStale = false;
        for (DbGson object : objects)
        {
            if (isStale(object))
            {
                anyStale = true;
                break;
            }
        }
        return anyStale;
    }

    private Bundle toCacheBundle(Serializable cachedObject)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, cachedObject);
        // Bundles built here carry cache_version_uptodate = true with SUCCESS. This marks
        // the answer as coming from cache, with no fetch queued.
        bundle.putSerializable(Gateway.SAME_AS_CACHE, true);

        return bundle;
    }

    private <T extends DbGson> T loadGson(String id, String tableName, Class<T> clazz)
    {
        T item = null;
        Cursor cursor = null;

        try
        {
            // Only the first matching row is read, and no row leaves item null. The row's
            // updated_at overrides whatever the json held, so staleness checks use the column
            // value.
            cursor = db.query(tableName, new String[]{"updated_at", "json"}, "id = ?",
                    new String[]{id}, null, null, null);
            if (cursor.moveToFirst())
            {
                long updatedAt = cursor.getLong(0);
                item = GsonUtil.fromJson(cursor.getString(1), clazz);
                item.setUpdatedAt(updatedAt);
            }
        }
        finally
        {
            // The cursor is closed even if parsing throws.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return item;
    }

    private <T extends DbGson> List<T> loadAllGsons(String tableName, Class<T> clazz)
    {
        Cursor cursor = null;
        List<T> list = Lists.newArrayList();
        try
        {
            String[] columns = new String[] {"updated_at", "json"};
            // The table name is joined into the SQL text, and only the constant names used in this
            // class reach it. A list is always returned, empty when the table has no rows.
            cursor = db.rawQuery(
                    "SELECT " + Joiner.on(",").join(columns) + " FROM " + tableName, null);
            if (cursor.moveToFirst())
            {
                // There is a payload
                do
                {
                    // Load
                    long updatedAt = cursor.getLong(0);
                    T item = GsonUtil.fromJson(cursor.getString(1), clazz);
                    item.setUpdatedAt(updatedAt);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return list;
    }

    private Challenge loadChallenge(String id)
    {
        Challenge item = null;
        Cursor cursor = null;

        try
        {
            // Like loadGson, plus the relevant column, which is applied after parsing so the
            // column's value wins over the json.
            cursor = db.query("challenges",
                    new String[]{"updated_at", "json", "relevant"},
                    "id = ?", new String[]{id}, null, null, null);
            if (cursor.moveToFirst())
            {
                long updatedAt = cursor.getLong(0);
                String jsonString = cursor.getString(1);
                boolean relevant = DbAdapter.getBoolean(cursor, 2);
                item = GsonUtil.fromJson(jsonString, Challenge.class);
                item.setRelevant(relevant);
                item.setUpdatedAt(updatedAt);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return item;
    }

    private List<Challenge> loadRelevantChallenges()
    {
        List<Challenge> list = Lists.newArrayList();
        Cursor cursor = null;
        try
        {
            String[] columns = new String[]{"updated_at", "json",
                    "relevant"};
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("challenges");
            // Keeps rows whose relevant value exceeds 0.
            cursor = queryBuilder.query(db, columns,
                    "relevant> ?", new String[] {"0"},
                    null, null, null);
            if (cursor.moveToFirst())
            {
                // There is a payload
                do
                {
                    // Load
                    long updatedAt = cursor.getLong(0);
                    String jsonString = cursor.getString(1);
                    boolean relevant = DbAdapter.getBoolean(cursor, 2);
                    Challenge item = GsonUtil.fromJson(jsonString, Challenge.class);
                    item.setUpdatedAt(updatedAt);
                    item.setRelevant(relevant);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Package-private so request objects given this gateway can store results. replace inserts, or
     * overwrites on a key conflict, and returns the new row id, or -1 on error. The table and
     * values come from the object itself.
     */
    final long replaceGson(DbGson gson)
    {
        return db.replace(gson.getTablename(), null, gson.getContentValues());
    }

    /**
     * Issues one replace per object, each committed on its own, and ignores the results; an empty
     * array writes nothing.
     */
    void replaceAllGsons(DbGson[] gsons)
    {
        for (DbGson gson : gsons)
        {
            db.replace(gson.getTablename(), null, gson.getContentValues());
        }
    }

    private <T extends Serializable> void runAsync(ResultReceiver receiver, GatewayRequest<T> request)
    {
        // The athlete id is read now, on the caller's thread, so the runnable gets the user
        // current when the request was queued rather than when it runs.
        int currentAthleteId = application.getUser().getAthleteId();
        Runnable runnable = new NetworkCallRunnable(this, receiver, request, currentAthleteId);
        // Queued on the four-thread pool, so requests may finish in any order.
        executor.execute(runnable);
    }

    @Override
    public void saveActivityToDB(Activity activity)
    {
        // The activity is processed, stamped with the current time so it reads as fresh, then
        // saved. The returned row id, or -1 on failure, is stored on the activity.
        activity.postGsonProcess();
        activity.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        // save
        long databaseId = replaceGson(activity);
        activity.setDatabaseId(databaseId);
    }

    @Override
    public void saveUnsyncedActivityToDB(UnsyncedActivity unsyncedActivity)
    {
        // Stamped and saved like activities, but without postGsonProcess.
        unsyncedActivity.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        // save
        long databaseId = replaceGson(unsyncedActivity);
        unsyncedActivity.setDatabaseId(databaseId);

    }

    @Override
    public List<UnsyncedActivity> getAllUnsyncedActivities()
    {
        // Both flags are true, so every unsynced activity is returned.
        return filterUnsyncedActivities(true, true);
    }

    @Override
    public List<UnsyncedActivity> getFinishedUnsyncedActivities()
    {
        return filterUnsyncedActivities(true, false);
    }

    @Override
    public List<UnsyncedActivity> getInProgressUnsyncedActivities()
    {
        return filterUnsyncedActivities(false, true);
    }

    private List<UnsyncedActivity> filterUnsyncedActivities(boolean includeFinished, boolean includeInProgress)
    {
        List<UnsyncedActivity> allUnsyncedActivities = loadAllGsons("activities_unsynced",
                UnsyncedActivity.class);
        if (allUnsyncedActivities == null)
        {
            allUnsyncedActivities = Collections.emptyList();
        }
        else if (allUnsyncedActivities.size() > 0)
        {
            List<UnsyncedActivity> filteredActivities = new ArrayList<UnsyncedActivity>();
            for (UnsyncedActivity uA : allUnsyncedActivities)
            {
                boolean finished = uA.isFinished();
                // && binds tighter than ||. Example: with finished A and in-progress B, (true,
                // false) keeps A, (false, true) keeps B, and (true, true) keeps both.
                if (finished && includeFinished || !finished && includeInProgress)
                {
                    filteredActivities.add(uA);
                }
            }
            allUnsyncedActivities = filteredActivities;
        }
        return allUnsyncedActivities;
    }

    @Override
    public List<String> getUnsyncedActivityGuids(SyncState... syncState)
    {
        List<SyncState> syncStateAsList = Arrays.asList(syncState);
        // Only finished activities are considered. A guid is kept when its sync state is one of
        // the arguments, so passing none returns an empty list.
        List<UnsyncedActivity> unsyncedActivities = getFinishedUnsyncedActivities();
        List<String> guids = new ArrayList<String>(unsyncedActivities.size());
        for (UnsyncedActivity uA : unsyncedActivities)
        {
            if (syncStateAsList.contains(uA.getSyncState()))
            {
                guids.add(uA.getGuid());
            }
        }
        return guids;
    }

    private long findActivityDatabaseId(int activityId)
    {
        return findActivityIdBy("activity_id", String.valueOf(activityId));
    }

    private long findActivityIdBy(String key, String value)
    {
        long id = -1;

        Cursor cursor = null;
        try
        {
            // The key goes into the SQL text while the value is bound. The first row's id is
            // returned, or -1 when none matches.
            cursor = db.rawQuery(
                    "SELECT id from activities WHERE " + key + "=?",
                    new String[]{value});
            if (cursor.moveToFirst())
            {
                id = cursor.getInt(0);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return id;
    }
}
