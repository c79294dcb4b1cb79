/*
 * Stores and reads the app's local SQLite data through the mDb handle inherited from DbAdapter:
 * heart rates, recorded waypoints, live-tracking activities, events and points, and cached
 * activity feeds. Writes that span many rows run inside one transaction. Reads open a Cursor and
 * close it in a finally block, except where the Cursor itself is returned, which leaves closing to
 * the caller. Live tracking links waypoints to live_activities_points by matching a waypoint's pos
 * to LIVE_INDEX, and later reads page forward past a stored index. Feed queries are built as SQL
 * text from a shared select/from builder plus a where builder chosen by ListMode.
 */
package com.garrovik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.google.common.collect.Lists;
import com.garrovik.data.UnsyncedActivity.SyncState;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.GsonUtil;
import com.garrovik.ui.ActivitiesListFragment.ListMode;
import com.garrovik.util.AppLog;
import com.garrovik.util.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Repository extends DbAdapter implements IRepository {

	public static final String TAG = "Repository";
	
	/**
	 * ride is finished and is not marked as "is_sync_failed" and is not uploaded already and has not been saved to strava.
	 */
	public final static String UPLOADABLE_ACTIVITY_ARGS =
			"is_finished=1 " +
			" AND is_sync_failed!= 1 " +
			" AND upload_id IS NULL " +
			" AND activity_id = 0";


	/**
	 * upload id is null and has not been saved to strava.
	 */
	private final static String NOT_UPLOADED_ACTIVITY_ARGS =
			"upload_id IS NULL " +
			" AND activity_id = 0";

	public Repository(Context context,boolean forceUpgrade){
		super(context,forceUpgrade);
	}

	/**
	 * Empties waypoints and unsynced activities and then every user table, unlike resetUserData,
	 * which removes unsynced activities one guid at a time through the Gateway; shrink() runs
	 * last, after all the deletes.
	 */
	@Override
	public void clear() {
		AppLog.verbose(TAG, "Clearing db");
	    mDb.delete("waypoints", null,null);
	    mDb.delete("activities_unsynced", null,null);

		clearUserLoginTables();

		shrink();
	}

	@Override
	public void insertHeartrate(HeartRate hr){
	    mDb.insert("heartrates", null, hr.getContentValues());
	}

	/**
	 * One transaction wraps all the inserts, so the batch commits once; if an exception escapes
	 * the loop, endTransaction runs without setTransactionSuccessful and the inserts already made
	 * are rolled back.
	 */
	@Override
	public void insertHeartrates(List<HeartRate> hrs) {
        mDb.beginTransaction();
        try {
        	for(HeartRate hr:hrs) {
        	    mDb.insert("heartrates", null, hr.getContentValues());
        	}
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
	}

	/**
	 * count(*) always yields exactly one row, so moveToFirst needs no check; a guid with no heart
	 * rates returns 0.
	 */
	@Override
	public int getHeartRateCount(String guid) {
	    Cursor c = mDb.query("heartrates", new String[] { "count(*)" } , "ride_id = ? ",
	                new String[] { guid }, null,null,null);
	    try {
	        c.moveToFirst();
	        return c.getInt(0);
	    } finally {
	        c.close();
	    }
	}




    /**
     * Empties the four live-tracking tables; clearUserLoginTables also removes these along with
     * the rest of the user data.
     */
    @Override
    public void deleteLiveEvents() {
        mDb.delete("live_activities", null, null);
        mDb.delete("live_activities_points", null, null);
        mDb.delete("live_events", null, null);
        mDb.delete("live_matches", null, null);
    }











    /**
     * Reads every event of one live activity in timestamp order. The left outer join keeps events
     * that have no live_matches row, and their match columns come back null. Columns 0 to 8 follow
     * the order given to String.format, and event_id is qualified with a. because both tables have
     * it. Rows whose type is MATCH become a LiveMatch with the extra segment, name, time, rating
     * and distance columns; all other types become a plain LiveEvent. An unknown liveId returns an
     * empty list.
     */
    @Override
    public List<LiveEvent> getLiveEvents(String liveId) {
        List<LiveEvent> events = new ArrayList<LiveEvent>();
        String[] args = { liveId };

        final String queryStr =
                "select %s, a.%s, %s, %s, %s, %s, %s, %s, %s from %s a " +
                "left outer join %s b on a.%s = b.%s " +
                "where live_id = ? " +
                "order by %s asc";

        String query = String.format(queryStr,
                "type",
                "event_id",
                "data",
                "timestamp",
                "segment_id",
                "name",
                "elapsed_time",
                "rating",
                "distance",
                "live_events",
                "live_matches",
                "event_id", "event_id",
                "timestamp");

        Cursor c = mDb.rawQuery(query, args);
        try {
            while (c.moveToNext()) {
                LiveEvent.Type type = LiveEvent.getTypeFromName(c.getString(0));
                LiveEvent event;
                if (type == LiveEvent.Type.MATCH) {
                    event = new LiveMatch(
                            liveId,
                            c.getLong(1),
                            c.getString(2),
                            c.getLong(3),
                            c.getInt(4),
                            c.getString(5),
                            c.getInt(6),
                            c.getInt(7),
                            c.getFloat(8));
                } else {
                    event = new LiveEvent(
                            liveId,
                            c.getLong(1),
                            type,
                            c.getString(2),
                            c.getLong(3));
                }
                events.add(event);
            }
        } finally {
            c.close();
        }
        return events;
    }

    /**
     * Stores the event and writes the generated row id back onto it; SQLiteDatabase.insert returns
     * -1 on failure, so the event id is then -1.
     */
    @Override
    public LiveEvent createLiveEvent(LiveEvent event) {
        long id = mDb.insert("live_events", null, event.getContentValues(false));
        event.setEventId(id);
        return event;
    }

    /**
     * The live_events row is written first so the match already holds its new event id when its
     * live_matches values are built; getLiveEvents joins the two tables on event_id.
     */
    @Override
    public LiveEvent createLiveMatch(LiveMatch liveMatch) {
        createLiveEvent(liveMatch);
        mDb.insert("live_matches", null, liveMatch.getContentValues());
        return liveMatch;
    }

    @Override
    public void createLiveActivity(LiveActivity liveActivity) {
        ContentValues cvs = liveActivity.getContentValues();
        mDb.insert("live_activities", null, cvs);
    }

    /**
     * Overwrites the live_activities row with the same live_id using all of the activity's current
     * values; no row is added when none matches.
     */
    @Override
	public void updateLiveActivityIndex(LiveActivity liveActivity) {
    	String[] whereArgs = {liveActivity.getLiveId()};
        ContentValues cvs = liveActivity.getContentValues();
        mDb.update("live_activities", cvs, "live_id = ? ", whereArgs);
    }

    /**
     * Returns the first live activity stored for the guid, or null when none exists; columns 0 to
     * 4 match the order of the LiveActivity constructor arguments.
     */
    @Override
    public LiveActivity getLiveActivityByGuid(String guid) {

        final String QUERY_STR =
            "select %s, %s, %s, %s, %s from %s " +
            "where %s = ?";

        String[] selectionArgs = {guid};
        String query = String.format(QUERY_STR,"activity_guid", "activity_type", "last_index_uploaded",
                "last_index_processed", "live_id", "live_activities", "activity_guid");
        Cursor c = mDb.rawQuery(query, selectionArgs);
        try {
            if (c.moveToFirst()) {
                return new LiveActivity(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3),c.getString(4));
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Picks the live_id of the live activity with the newest timestamp, or null when the table is
     * empty.
     */
    @Override
    public String getLiveActivityId() {
        String liveId = null;
        String query = "select live_id from live_activities ORDER BY timestamp desc LIMIT 1";
        Cursor c = mDb.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                liveId = c.getString(0);
            }
        } finally {
            c.close();
        }
        return liveId;
    }

    /**
     * Returns an open Cursor over the guid's heart rates ordered by timestamp; the caller must
     * close it.
     */
    @Override
	public Cursor getHeartRateCursor(String guid) {
	    return mDb.query("heartrates", null, "ride_id = ? ", new String[]{guid}, null, null, "timestamp");
	}

    // Deletes the rows of all tables that hold the user's data
    private void clearUserLoginTables() {
        mDb.delete("activities", null, null);
        mDb.delete("athletes", null, null);
        mDb.delete("challenges", null, null);
        mDb.delete("challenge_leaderboards", null, null);
        mDb.delete("challenge_participants", null, null);
        mDb.delete("comments", null, null);
        mDb.delete("followers", null, null);
        mDb.delete("followings", null, null);
        mDb.delete("facebook_athletes", null, null);
        mDb.delete("heartrates", null, null);
        mDb.delete("kudos", null, null);
        mDb.delete("live_activities", null, null);
        mDb.delete("live_activities_points", null, null);
        mDb.delete("live_matches", null, null);
        mDb.delete("live_events", null, null);
        mDb.delete("photos", null, null);
        mDb.delete("segments", null, null);
        mDb.delete("segment_leaderboards", null, null);
        mDb.delete("streams", null, null);
        mDb.delete("notifications", null, null);
        mDb.delete("training_videos", null, null);
        mDb.delete("zones", null, null);
        mDb.delete("FEED_ACTIVITY", null, null);
        mDb.delete("CLUB_ACTIVITY", null, null);
    }

	@Override
	public void insertWaypoint(Waypoint wp) {
	    mDb.insert("waypoints", null, wp.getContentValues());
	}


	/**
	 * Replaces all waypoints of one activity in one transaction: the old rows for its guid are
	 * deleted, and each given waypoint is stamped with that guid before it is inserted. If an
	 * exception escapes, the delete is rolled back too and the old waypoints stay. An empty list
	 * leaves the activity with no waypoints.
	 */
	@Override
	public void updateWaypoints(final UnsyncedActivity unsyncedActivity, final List<Waypoint> waypoints) {
        mDb.beginTransaction();
        try {
    		AppLog.verbose(TAG,unsyncedActivity.getGuid());
    	    mDb.delete("waypoints", "ride_id = ? ", new String[] {unsyncedActivity.getGuid()});
    	    for(Waypoint wp: waypoints) {
                wp.setActivityGuid(unsyncedActivity.getGuid());
            	ContentValues content = wp.getContentValues();
        	   	mDb.insert("waypoints",null,content);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
	}

	@Override
	public void updateWaypoint(Waypoint wp) {
		// Inserts or replaces in a single trip to the database.
		ContentValues content = wp.getContentValues();
	   	mDb.replace("waypoints",null,content);
	}

	@Override
	public Waypoint getLastWaypoint(final String guid) {
	    return getTopWaypointOrdered(guid, "DESC");
    }

	@Override
	public Waypoint getFirstWaypoint(final String guid) {
	    return getTopWaypointOrdered(guid, "ASC");
    }

    /**
     * Shared by getFirstWaypoint and getLastWaypoint. direction is appended straight into the
     * ORDER BY, so only "ASC" or "DESC" belong here. The limit of 1 keeps the single end waypoint
     * by pos, and null comes back when the guid has no waypoints.
     */
    private Waypoint getTopWaypointOrdered(final String guid, final String direction) {
        Cursor c = null;
        try {
            c = mDb.query("waypoints", Waypoint.TABLE_COLUMNS, "ride_id = ? ", new String[] {
                    guid }, null, null, "pos " + direction, "1");

            if (c.moveToFirst()) {
                return new Waypoint(c);
            }
        } finally {
            closeCursor(c);

        }
        return null;
    }

	/**
	 * Reads the two highest-pos waypoints that are not filtered (filtered NULL or 0). The newest
	 * goes to index 1 and the one before it to index 0, so with a single match index 0 stays null
	 * and with no match both do; the array always has length 2.
	 */
	@Override
	public Waypoint[] getLastTwoGoodWaypoints(String guid) {
	    Waypoint twoWp[] = new Waypoint[2];
	    Cursor c = null;
	    try {
	        c = mDb.query("waypoints", Waypoint.TABLE_COLUMNS, "ride_id = ? AND (filtered IS NULL OR filtered=0)",
	                new String[] { guid
	                }, null, null, "pos DESC", "2");
            if (c.moveToFirst()) {
	            twoWp[1] = new Waypoint(c);
	        }
	        if (c.moveToNext()) {
	            twoWp[0] = new Waypoint(c);
	        }
	    } finally {
	        closeCursor(c);
	    }
	    return twoWp;
	}

	/**
	 * Each page is one query and one list held in memory, so this caps both the rows per query and
	 * the waypoints kept at once.
	 */
	private static final int JUST_ABOUT_SIZE = 1000;  // Page size of the waypoint iterator.
	@Override
    public Iterator<Waypoint> getWaypointsIterator(String guid) {
        return getWaypointsIterator(guid, JUST_ABOUT_SIZE);
	}

	/**
	 * Removes the unsynced activities in PROCESSING and UNSYNCED state through the Gateway, then
	 * the user tables; unlike clear(), it does not delete the waypoints table directly.
	 */
	@Override
	public void resetUserData(Gateway gateway) {
        AppLog.verbose(TAG, "Clearing user data");
        deleteUnsyncedDataThatIsSynced(SyncState.PROCESSING, gateway);
        deleteUnsyncedDataThatIsSynced(SyncState.UNSYNCED, gateway);

        clearUserLoginTables();

        shrink();

	}

    /**
     * Fetches the guid list first and then deletes each guid through the Gateway, one separate
     * call per guid with no surrounding transaction.
     */
    private void deleteUnsyncedDataThatIsSynced(final SyncState syncState,
            Gateway gateway) {
        List<String> guids = gateway.getUnsyncedActivityGuids(syncState);
        for (String guid : guids) {
            gateway.deleteUnsyncedActivity(guid);
        }
    }

    /**
     * Joins waypoints to live_activities_points where a waypoint's pos equals LIVE_INDEX, keeps
     * the guid's rows whose _id is above liveIndex, orders them by pos and caps them at atLeast
     * rows. Example: with liveIndex 10 and atLeast 50, points with _id 11 and up are read, 50 at
     * most.
     */
    @Override
	public List<Waypoint> getLivePointsFromIndex(String guid, int liveIndex, int atLeast){
    	SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
    	qBuilder.setTables("waypoints,live_activities_points");
        Cursor c = qBuilder.query(mDb,
        		Waypoint.TABLE_COLUMNS, "pos=LIVE_INDEX AND ride_id = ? AND _id>?",
        		new String[] { guid,Integer.toString(liveIndex) },
                null,null,"pos",Integer.toString(atLeast));
	    List<Waypoint> waypoint_subscribers = Lists.newArrayList();
	    try {
	        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
	        // body never runs and an empty list is returned.
	        c.moveToFirst();
	        while (!c.isAfterLast()) {
	        	waypoint_subscribers.add(new Waypoint(c));
	            c.moveToNext();
	        }
	    } finally {
	        c.close();
	    }
		return waypoint_subscribers;
	}

    /**
     * Runs the same join and filter as getLivePointsFromIndex without a limit and only counts the
     * rows; the result is true when more than atLeast rows exist. Example: 51 rows with atLeast 50
     * gives true, while 50 rows gives false.
     */
    @Override
    public boolean hasMoreLivePointsBeyondLastIndex(String guid, int liveIndex, int atLeast) {
        boolean hasMoreWaypoints = false;
        Cursor c = null;
        try {
            SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
            qBuilder.setTables("waypoints,live_activities_points");
            c = qBuilder.query(mDb,
                    Waypoint.TABLE_COLUMNS, "pos=LIVE_INDEX AND ride_id = ? AND _id>?",
                    new String[] {guid, Integer.toString(liveIndex) },
                    null, null, "pos");
            if (c != null) {
                AppLog.verbose(TAG, "hasMoreLivePointsBeyondLastIndex count="+c.getCount());
                hasMoreWaypoints = c.getCount() > atLeast;
            }
        } finally {
            if(c !=null) c.close();
        }
        return hasMoreWaypoints;
    }

	/**
	 * Marks the waypoint's pos as live by adding a live_activities_points row whose LIVE_INDEX is
	 * that pos. The new _id is one above the value read from max(LIVE_INDEX), so 41 gives 42; if
	 * the query yields no row, max_id stays -1 and the id becomes 0.
	 */
	@Override
	public void insertLivePoint(Waypoint waypoint){
		Cursor cursor = null;
		int max_id = -1;
		try {
			cursor = mDb.rawQuery("select max(LIVE_INDEX) from live_activities_points",null);
			if(cursor.moveToNext()){
				max_id = cursor.getInt(0);
			}
			++max_id;
			final ContentValues values = new ContentValues();
			values.put("LIVE_INDEX", waypoint.getPos());
			values.put("_id", max_id);
			mDb.insert("live_activities_points", null, values);
		} finally {
			if(cursor != null){cursor.close();}
		}
	}

    /**
     * Lazily walks all waypoints of a guid in pos order, loading atLeast rows per query.
     * _lastIndex holds the pos of the last waypoint returned, so each page query asks only for pos
     * above it. Example with atLeast 1000: the first query uses pos>-1, and once pos 999 has been
     * returned the next uses pos>999. Iteration ends when a page query returns no rows.
     */
    public Iterator<Waypoint> getWaypointsIterator(final String guid, int atLeast) {
        final String limit = Integer.toString(atLeast);
        return  new Iterator<Waypoint>() {

            private int _lastIndex = -1;
            private Iterator<Waypoint> _pageIterator = Collections.<Waypoint>emptyList().iterator();

            @Override
            public boolean hasNext() {
                // hasNext may run a query; while no further rows exist, each call queries again,
                // because only next() moves _lastIndex.
                if ( !_pageIterator.hasNext() ) {
                    loadNextPage();
                }
                return _pageIterator.hasNext();
            }

            @Override
            public Waypoint next() {
                // If the freshly loaded page is empty, the list iterator's next() throws
                // NoSuchElementException, which keeps the Iterator contract.
                if ( !_pageIterator.hasNext() ) {
                    loadNextPage();
                }
                Waypoint wp = _pageIterator.next();
                _lastIndex = wp.getPos();
                return wp;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("remove() is not supported by this iterator");
            }

            private void loadNextPage() {
                Cursor c = mDb.query("waypoints", Waypoint.TABLE_COLUMNS, "ride_id = ? AND pos>?", new String[] { guid , Integer.toString(_lastIndex)}, null,null,"pos", limit);

                List<Waypoint> waypoints = Lists.newArrayList();
                try {
                    if (c.moveToFirst()) {
                        while ( !c.isAfterLast() ) {
                            waypoints.add(new Waypoint(c));
                            c.moveToNext();
                        }
                    }
                } finally {
                    c.close();
                }

                _pageIterator = waypoints.iterator();
            }
        };
    }




























	/**
	 * count(*) always yields exactly one row; a guid with no waypoints returns 0.
	 */
	@Override
	public int getWaypointsCount(String guid) {
	    Cursor c = mDb.query("waypoints", new String[] { "count(*)" } , "ride_id = ?", new String[] {
	                guid }, null,null,null);
	    try{
	        c.moveToFirst();
	        return c.getInt(0);
	    } finally {
	        c.close();
	    }
	}

    /**
     * Gets the activities of the given club, of the feed or of the given athlete, newest first.
     * @return cursor over the activity columns without JSON.
     */
    @Override
    public Cursor getActivities(int id, ListMode mode) {
        String rawQuery = null;
        // The three branches differ in how the athlete filter joins the from statement. CLUB's
        // from already ends with a where on the club id and adds no athlete filter. ALL's from
        // also has a where, so athlete_id<>-1 follows AND, and any other mode has no where yet and
        // adds WHERE athlete_id=id. Example for another mode and id 7: select a.<cols> from
        // ACTIVITIES a WHERE athlete_id=7 ORDER BY start_timestamp DESC. The Cursor stays open for
        // the caller.
        if ( mode == ListMode.CLUB ) {
            rawQuery = getFromStatementForActivityFeedSQL(Activity.TABLE_COLUMNS_WITHOUT_JSON, mode, id, true) + " ORDER BY start_timestamp DESC";
        } else if( mode == ListMode.ALL ) {
            rawQuery = getFromStatementForActivityFeedSQL(Activity.TABLE_COLUMNS_WITHOUT_JSON, mode, id, true) + " AND "+getWhereClauseForActivityFeedSQL(id, mode)+ " ORDER BY start_timestamp DESC";
        } else {
            rawQuery = getFromStatementForActivityFeedSQL(Activity.TABLE_COLUMNS_WITHOUT_JSON, mode, id, true) + " WHERE "+getWhereClauseForActivityFeedSQL(id, mode)+ " ORDER BY start_timestamp DESC";
        }

        return mDb.rawQuery(rawQuery, null);
    }

    /**
     * Plain filtered read of activities, newest first, used by hasAnActivityNamed; the caller
     * closes the returned Cursor.
     */
    @Override
    public Cursor getActivities(String selection, String[] args){

        return mDb.query("activities", Activity.TABLE_COLUMNS_WITHOUT_JSON,
                selection,
                args, null, null, "start_timestamp DESC");
    }

	/**
	 * Builds "select <cols> from ..." for a ListMode. withAliasPrefix puts a. before each column,
	 * which only suits plain column names, so the count and min callers pass false, since
	 * a.count(*) is not valid SQL. For CLUB and ALL, the from part joins ACTIVITIES to
	 * CLUB_ACTIVITY or FEED_ACTIVITY and already contains a where, which is why callers append AND
	 * rather than WHERE. The club id is written into the SQL as an int.
	 */
	private String getFromStatementForActivityFeedSQL(String[] cols, ListMode mode, int id, boolean withAliasPrefix) {
	    StringBuffer q = new StringBuffer();
	    for (int i = 0; i < cols.length; i++) {
	        if (i != 0) {
	            q.append(",");
	        }
	        if(withAliasPrefix) {
	            q.append("a.");
	        }
	        q.append(cols[i]);
        }
	    String fromClause = null;
	    if( mode == ListMode.CLUB ) {
	        fromClause = " from ACTIVITIES a, CLUB_ACTIVITY ca where a.ACTIVITY_ID = ca.ACTIVITY_ID and ca.CLUB_ID="+id;
	    } else if( mode == ListMode.ALL ) {
	        fromClause = " from ACTIVITIES a, FEED_ACTIVITY fa where a.ACTIVITY_ID = fa.ACTIVITY_ID";
	    } else {
	        fromClause = " from ACTIVITIES a";
	    }
	    q.insert(0, "select ");
	    q.append(fromClause);
	    return q.toString();

    }

    /**
     * ALL excludes rows whose athlete_id is -1; every other mode matches athlete_id to id. The
     * caller supplies the AND or WHERE that joins this clause to the query.
     */
    private String getWhereClauseForActivityFeedSQL(int id, ListMode mode) {
        StringBuilder q = new StringBuilder();
        if( mode == ListMode.ALL ) {
            q.append("athlete_id")
             .append("<>")
             .append("-1");
        } else {
            q.append("athlete_id")
             .append("=")
             .append(id);
        }
        return q.toString();
    }

    /**
     * Counts feed activities whose athlete is neither -1 nor id, that is, feed entries from other
     * athletes, and returns true when that count is 0. Example: for id 5, feed rows only from
     * athletes 5 and -1 give true.
     */
    @Override
    public boolean isAllFeedEmpty(int id) {
        final String QUERY = "select count(*) from ACTIVITIES a, FEED_ACTIVITY b where a.ACTIVITY_ID = b.ACTIVITY_ID AND ";

        Cursor cursor = null;
        boolean empty = false;
        try {
            StringBuffer q = new StringBuffer();
            q.append(QUERY).append("athlete_id").append("<>").append("-1").append(" AND ").append("athlete_id").append("<>").append(id);

            cursor = mDb.rawQuery(q.toString(), null);
            cursor.moveToFirst();
            empty = (cursor.getInt(0) == 0);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return empty;
    }

    /**
     * The count change and the has_kudoed flag happen in one SQL statement that reads the stored
     * count rather than a value held in memory; an id with no row changes nothing.
     */
    @Override
    public void incrementActivitySummaryKudoCount(int id) {
        mDb.execSQL("update activities SET  "+
                "kudos_count=kudos_count+1, "+
                "has_kudoed=1 WHERE " +
                "activity_id=" + id);
    }

    /**
     * Reverses incrementActivitySummaryKudoCount: one kudo fewer and has_kudoed cleared, in the
     * same single-statement form.
     */
    @Override
    public void decrementActivitySummaryKudoCount(int id) {
        mDb.execSQL("update activities SET  "+
                "kudos_count=kudos_count-1, "+
                "has_kudoed=0 WHERE " +
                "activity_id=" + id);
    }

    /**
     * Starts at true and becomes false only when the query completes with zero rows, so the result
     * is true when an activity of athlete id already uses the name.
     */
    @Override
    public boolean hasAnActivityNamed(int id, String name){
        String actQry = "name = ? AND athlete_id = ? ";
        String[] selectionArgs = { name, Integer.toString(id) };

        Cursor c = null;
        boolean hasDuplicatedNames = true;

        try{
            c = getActivities(actQry, selectionArgs);
            int count = c.getCount();
            if(count == 0){
                hasDuplicatedNames = false;
            }
        }finally{
            if (c != null) {
                c.close();
            }
        }
        return hasDuplicatedNames;
    }

    /**
     * Counts the activities of the ListMode selection whose start_timestamp lies in (earlier,
     * later], both in epoch milliseconds. The range is appended with AND because every branch
     * already ends in a where clause. Example: with earlier at 1000 and later at 5000, a start of
     * 5000 is counted but a start of 1000 is not.
     */
    @Override
    public int getActivityCountWithinCalendarRange(int id, ListMode mode,
            Calendar later, Calendar earlier) {
        String rawQuery = null;
        final String[] cols = { "count(*)" };
        // counts how many activities occur within the specified day range
        if ( mode == ListMode.CLUB ) {
            rawQuery = getFromStatementForActivityFeedSQL(cols, mode, id, false);
        } else if( mode == ListMode.ALL ) {
            String andQry = getWhereClauseForActivityFeedSQL(id, mode);
            rawQuery = getFromStatementForActivityFeedSQL(cols, mode, id, false) + " AND "+andQry;
        } else {
            String andQry = getWhereClauseForActivityFeedSQL(id, mode);
            rawQuery = getFromStatementForActivityFeedSQL(cols, mode, id, false) + " WHERE "+andQry;
        }

        String rangeRestriction = " AND start_timestamp <= ? AND start_timestamp > ?";
        String selectionArgs[] = {Long.toString(later.getTimeInMillis() ), Long.toString(earlier.getTimeInMillis())};
        rawQuery += rangeRestriction;

        Cursor c = null;
        int count = 0;
        try {
            c = mDb.rawQuery(rawQuery, selectionArgs);
            if(c.moveToFirst()){
                count = c.getInt(0);
            }
        } finally {
            if(c != null){
                c.close();
            }
        }
        return count;
    }

    @Override
    public long getOldestTimestamp(int id, ListMode mode) {
        Cursor cursor = null;
        final String[] cols = { "min(start_timestamp)" };
        // finds the oldest start timestamp; Long.MAX_VALUE if the query returns no row
        String rawQuery = null;
        // Builds the where part the same way as getActivityCountWithinCalendarRange, but with
        // min(start_timestamp) as the only column.
        if ( mode == ListMode.CLUB ) {
            rawQuery = getFromStatementForActivityFeedSQL(cols, mode, id, false);
        } else if( mode == ListMode.ALL ) {
            String andQry = getWhereClauseForActivityFeedSQL(id, mode);
            rawQuery = getFromStatementForActivityFeedSQL(cols, mode, id, false) + " AND "+andQry;
        } else {
            String andQry = getWhereClauseForActivityFeedSQL(id, mode);
            rawQuery = getFromStatementForActivityFeedSQL(cols, mode, id, false) + " WHERE "+andQry;
        }

        long oldTime = Long.MAX_VALUE;
        try{
            cursor = mDb.rawQuery(rawQuery, null);
            // min over zero matching rows still returns one row holding NULL, and the isNull check
            // keeps the Long.MAX_VALUE default in that case.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                oldTime = cursor.getLong(0);
            }
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return oldTime;
    }

    /**
     * Returns the type of the activity with the newest start_timestamp, falling back to the key of
     * the default activity type when no activities are stored.
     */
    @Override
    public String getLastRideType() {
        String lastRideType = Activity.DEFAULT_ACTIVITY_TYPE.getKey();
        Cursor c = null;
        try {
            //Finding the latest ride
            c = mDb.rawQuery("select type from activities order by start_timestamp desc limit 2", null);
            if(c.moveToFirst()){
                lastRideType = c.getString(0);
            }else if(c.moveToNext()){
                return lastRideType = c.getString(0);
            }
            return lastRideType;
        } finally{
            if(c != null){
                c.close();
            }
        }
    }

    /**
     * True only when at least one cached activity has an achievement_count above 0.
     */
    @Override
    public boolean hasAchievements() {
        boolean hasAchievements = false;
        Cursor c = null;
        try {
            //Finding any activities with an achievement count greater then zero
            c = mDb.rawQuery("select count(1) from activities where achievement_count > 0", null);
            if(c.moveToFirst() && c.getInt(0) > 0){
                hasAchievements = true;
            }
            return hasAchievements;
        } finally{
            if(c != null){
                c.close();
            }
        }
    }

    /**
     * Picks up to amountOFAthletes random athlete rows and decodes each stored JSON into an
     * Athlete. The array is sized from the cursor count, so it is shorter when fewer athletes
     * exist and empty when the table is empty.
     */
    @Override
    public Athlete[] getRandomAthletes(int amountOFAthletes) {
        Athlete[] athletes = null;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("select json from athletes ORDER BY RANDOM() LIMIT " + amountOFAthletes, null);
            athletes = new Athlete[cursor.getCount()];
            int count = 0;
            while(cursor.moveToNext()) {
                String athleteJson = cursor.getString(0);
                athletes[count] = GsonUtil.fromJson(athleteJson, Athlete.class);
                count++;
            }
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return athletes;
    }






}
