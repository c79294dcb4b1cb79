/*
 * Creates and migrates the app's SQLite schema through SQLiteOpenHelper. onCreate builds every
 * current table from each data class's create statements, plus the club and feed link tables.
 * onUpgrade applies cumulative steps: each "oldVersion < N" block runs for every version below N,
 * so a database several versions behind passes through all later blocks in order. Two steps also
 * move rows. Version 10 turns unuploaded rides into activities rows, and version 19 moves
 * activities without a server id into activities_unsynced. A fresh install never reaches
 * onUpgrade, so a table added to an upgrade step also needs a line in onCreate.
 */
package com.garrovik.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrovik.data.Activity;
import com.garrovik.data.Athlete;
import com.garrovik.data.Challenge;
import com.garrovik.data.ChallengeLeaderboard;
import com.garrovik.data.ChallengeParticipants;
import com.garrovik.data.Comments;
import com.garrovik.data.FacebookAthletes;
import com.garrovik.data.FacebookSearch;
import com.garrovik.data.Followers;
import com.garrovik.data.Followings;
import com.garrovik.data.HeartRate;
import com.garrovik.data.Kudos;
import com.garrovik.data.LiveActivity;
import com.garrovik.data.LiveEvent;
import com.garrovik.data.LiveMatch;
import com.garrovik.data.Photos;
import com.garrovik.data.RelatedActivities;
import com.garrovik.data.Segment;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.data.StravaNotifications;
import com.garrovik.data.Streams;
import com.garrovik.data.TrainingVideo;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.data.Waypoint;
import com.garrovik.data.Zones;
import com.garrovik.BaseStravaApplication;
import com.garrovik.persistence.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SQLiteOpenHelper for creating and upgrading the Strava database.
 */
class DbHelper extends SQLiteOpenHelper {

    /**
     * Kept so upgrades can reach the application object; any other Context type skips the user and
     * data-reset callbacks below.
     */
    protected Context context;

    DbHelper(Context context, String name, int version) {
        // A null cursor factory makes queries return the platform's default cursors.
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLog.verbose("DbHelper", "Creating database: " + db.getPath());

        // Activity supplies a list of statements rather than one, and they run in list order.
        for (String stmt : Activity.getCreateStatements()) {
            db.execSQL(stmt);
        }
        db.execSQL(Athlete.getTableCreateStmt());
        db.execSQL(Comments.getTableCreateStmt());
        db.execSQL(Followers.getTableCreateStmt());
        db.execSQL(Followings.getTableCreateStmt());
        db.execSQL(FacebookAthletes.getTableCreateStmt());
        db.execSQL(HeartRate.getTableCreateStmt());
        db.execSQL(Kudos.getTableCreateStmt());
        db.execSQL(RelatedActivities.getTableCreateStmt());
        db.execSQL(Segment.getTableCreateStmt());
        db.execSQL(SegmentLeaderboard.getTableCreateStmt());
        db.execSQL(Streams.getTableCreateStmt());
        db.execSQL(Waypoint.getTableCreateStmt());
        db.execSQL(Zones.getTableCreateStmt());
        db.execSQL(StravaNotifications.getTableCreateStmt());
        db.execSQL(Challenge.getTableCreateStmt());
        db.execSQL(ChallengeParticipants.getTableCreateStmt());
        db.execSQL(ChallengeLeaderboard.getTableCreateStmt());
        db.execSQL(LiveActivity.getTableCreateStmt());
        db.execSQL(LiveActivity.getWaypointMappingCreateStmt());
        db.execSQL(LiveEvent.getTableCreateStmt());
        db.execSQL(LiveMatch.getTableCreateStmt());
        // The unique index must follow its table's creation, because it refers to that table.
        db.execSQL(LiveMatch.getUniqueIndexStatement());
        db.execSQL(Photos.getTableCreateStmt());
        db.execSQL(UnsyncedActivity.getTableCreateStmt());
        db.execSQL(TrainingVideo.getTableCreateStmt());
        db.execSQL(FacebookSearch.getTableCreateStmt());

        db.execSQL("CREATE TABLE IF NOT EXISTS CLUB_ACTIVITY (CLUB_ID NUMERIC NOT NULL, ACTIVITY_ID NUMERIC NOT NULL)");
        // Unlike the table statement, the index has no IF NOT EXISTS; onCreate runs only on a
        // database that has no tables yet.
        db.execSQL("CREATE UNIQUE INDEX CLUB_ACTIVITY_INDEX ON CLUB_ACTIVITY (CLUB_ID, ACTIVITY_ID)");
        // UNIQUE keeps each ACTIVITY_ID at most once in the feed table.
        db.execSQL("CREATE TABLE IF NOT EXISTS FEED_ACTIVITY (ACTIVITY_ID NUMERIC PRIMARY_KEY UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Set when the version-10 step has just created the activities table from Activity's
        // current statements. Later blocks then skip their ALTER TABLE on activities. The
        // version-13 columns are not skipped; those ALTERs are wrapped in a catch instead.
        boolean alreadyDroppedRides = false;

        // Example of the cumulative checks: a database at version 16 skips every block up to "<
        // 16", then runs the "< 17", "< 18", "< 19" and "< 20" blocks in that order within one
        // onUpgrade call.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE rides ADD COLUMN updated_timestamp INTEGER");
            db.execSQL("ALTER TABLE rides ADD COLUMN is_sync_failed INTEGER");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE rides ADD COLUMN type INTEGER");
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE rides ADD COLUMN athlete_id INTEGER");
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE waypoints ADD COLUMN speed REAL");
            db.execSQL("ALTER TABLE waypoints ADD COLUMN bearing REAL");
            db.execSQL("ALTER TABLE waypoints ADD COLUMN device_time INTEGER");
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE rides ADD COLUMN achievement_count INTEGER");
            db.execSQL("ALTER TABLE rides ADD COLUMN comment_count INTEGER");
            db.execSQL("ALTER TABLE rides ADD COLUMN kudos_count INTEGER");
            db.execSQL("ALTER TABLE rides ADD COLUMN summary_polyline TEXT");
        }
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE rides ADD COLUMN max_speed INTEGER");
            db.execSQL("ALTER TABLE rides ADD COLUMN splits_standard TEXT");
            db.execSQL("ALTER TABLE rides ADD COLUMN splits_metric TEXT");
        }
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE waypoints ADD COLUMN filtered INTEGER");
            db.execSQL("ALTER TABLE waypoints ADD COLUMN elapsed_time INTEGER");
            db.execSQL("ALTER TABLE waypoints ADD COLUMN distance REAL");
        }

        // The old segments table is dropped before Segment's statement recreates it, so the
        // recreated table starts empty with the new layout.
        if (oldVersion < 9) {
            db.execSQL(Athlete.getTableCreateStmt());
            db.execSQL("DROP TABLE IF EXISTS segments");
            db.execSQL(Segment.getTableCreateStmt());
            db.execSQL(SegmentLeaderboard.getTableCreateStmt());
            db.execSQL("ALTER TABLE rides ADD COLUMN private INTEGER");
        }

        // 2.2 changes
        if (oldVersion < 10) {
            // The activities tables must exist before migrateRidesTable, because it inserts its
            // copied rows into activities.
            for (String stmt : Activity.getCreateStatements()) {
                db.execSQL(stmt);
            }
            migrateRidesTable(db);

            // rides is dropped only after the copy has read it. Any row the copy did not insert is
            // gone after this line.
            db.execSQL("DROP TABLE IF EXISTS rides");
            alreadyDroppedRides = true;

            // The segment tables created in the version-9 step are dropped again and rebuilt
            // below, so a database coming from before 9 gets them twice in one run.
            db.execSQL("DROP TABLE IF EXISTS Segments");
            db.execSQL("DROP TABLE IF EXISTS SegmentLeaderboard");
            db.execSQL(Comments.getTableCreateStmt());
            db.execSQL(HeartRate.getTableCreateStmt());
            db.execSQL(Kudos.getTableCreateStmt());
            db.execSQL(Segment.getTableCreateStmt());
            db.execSQL(SegmentLeaderboard.getTableCreateStmt());
            db.execSQL(Streams.getTableCreateStmt());
            db.execSQL(Zones.getTableCreateStmt());

            // After the tables above are rebuilt empty, the logged-in user, if there is one, is
            // flagged to refresh from the network. This happens only when the helper was given the
            // application object.
            if (context != null && context instanceof BaseStravaApplication) {
                BaseStravaApplication myApp = (BaseStravaApplication)context;
                if (myApp.getUser() != null)
                    myApp.getUser().setNeedsRefreshFromNetwork(true);
            }
        }

        // 3.0.0 changes
        if (oldVersion < 12) {
            db.execSQL(RelatedActivities.getTableCreateStmt());
            db.execSQL(Followings.getTableCreateStmt());
            db.execSQL(Followers.getTableCreateStmt());
            db.execSQL(FacebookAthletes.getTableCreateStmt());
            // Empties segment_leaderboards but keeps the table.
            db.execSQL("DELETE FROM segment_leaderboards");
        }

        // 3.0.3 changes
        if (oldVersion < 13) {
            // addActivityStatColumns throws when a column already exists. The catch only logs a
            // warning, so the upgrade carries on to the later blocks.
            try {
                addActivityStatColumns(db);
            } catch (Exception ex) {
                AppLog.warn("DbAdapter", "", ex);
            }
        }

        // 3.1.0 changes
        if (oldVersion < 14) {
            db.execSQL(StravaNotifications.getTableCreateStmt());
            db.execSQL("CREATE TABLE IF NOT EXISTS CLUB_ACTIVITY (CLUB_ID NUMERIC NOT NULL, ACTIVITY_ID NUMERIC NOT NULL)");
            // Same DDL as onCreate, so upgraded and fresh databases end up with matching
            // CLUB_ACTIVITY tables and index.
            db.execSQL("CREATE UNIQUE INDEX CLUB_ACTIVITY_INDEX ON CLUB_ACTIVITY (CLUB_ID, ACTIVITY_ID)");
        }

        // 3.4.0 changes
        if (oldVersion < 15) {
            db.execSQL(Challenge.getTableCreateStmt());
            db.execSQL(ChallengeParticipants.getTableCreateStmt());
            db.execSQL(ChallengeLeaderboard.getTableCreateStmt());
        }

        // 3.5.0 changes
        if (oldVersion < 16) {
            db.execSQL(LiveActivity.getTableCreateStmt());
            db.execSQL(LiveActivity.getWaypointMappingCreateStmt());
            db.execSQL(LiveEvent.getTableCreateStmt());
            db.execSQL(LiveMatch.getTableCreateStmt());
            db.execSQL(LiveMatch.getUniqueIndexStatement());

            // Tells the application that stored data was reset; this is skipped when the helper
            // holds another Context type.
            if (context instanceof BaseStravaApplication) {
                ((BaseStravaApplication) context).markDataReset();
            }
        }

        // 3.5.2 changes
        if (oldVersion < 17) {
            db.execSQL(Photos.getTableCreateStmt());
            // Skipped when activities was created earlier in this same run; otherwise the existing
            // table gains the two columns.
            if (!alreadyDroppedRides) {
                db.execSQL("ALTER TABLE activities ADD COLUMN photo_count INTEGER");
                db.execSQL("ALTER TABLE activities ADD COLUMN should_facebook_share INTEGER");
            }
        }

        // 3.6.0 changes
        if (oldVersion < 18) {
            // Same statement as in onCreate; IF NOT EXISTS keeps it harmless if the table is
            // already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS FEED_ACTIVITY (ACTIVITY_ID NUMERIC PRIMARY_KEY UNIQUE)");
        }

        // 3.7.0 changes
        if (oldVersion < 19) {
            db.execSQL(TrainingVideo.getTableCreateStmt());
            db.execSQL(UnsyncedActivity.getTableCreateStmt());
            // Runs after activities_unsynced is created, because the migration inserts into it.
            migrateActivitiesToUnsynced(db);
            if (!alreadyDroppedRides) {
                db.execSQL("ALTER TABLE activities ADD COLUMN video_url  TEXT");
            }
            // clear all zone data
            db.execSQL("DELETE FROM zones");
        }

        if (oldVersion < 20) {
            db.execSQL(FacebookSearch.getTableCreateStmt());
        }
    }

    /**
     * execSQL throws on the first column that already exists, so the ALTERs after it in this
     * method do not run.
     */
    private void addActivityStatColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE activities ADD COLUMN athlete_count INTEGER");
        db.execSQL("ALTER TABLE activities ADD COLUMN total_elevation_gain INTEGER");
        db.execSQL("ALTER TABLE activities ADD COLUMN elapsed_moving_time INTEGER");
        db.execSQL("ALTER TABLE activities ADD COLUMN trainer INTEGER");
        db.execSQL("ALTER TABLE activities ADD COLUMN manual INTEGER");
        db.execSQL("ALTER TABLE activities ADD COLUMN has_kudoed INTEGER");
        db.execSQL("ALTER TABLE activities ADD COLUMN should_show_in_following_feed INTEGER");
        db.execSQL("ALTER TABLE activities ADD COLUMN is_premium INTEGER");
    }

    /**
     * Copies finished, never-uploaded rides into activities. The rides _id becomes the guid,
     * athlete_id is -1, json holds the copied fields and updated_at is now. A row whose
     * is_sync_failed is NULL counts as not failed and is copied.
     */
    private void migrateRidesTable(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Get all finished rows that were never uploaded.
            cursor = db.query("rides", null,
                           "is_finished=1  AND (is_sync_failed IS NULL OR is_sync_failed!= 1)  AND upload_id IS NULL  AND activity_id = 0",
                           null, null, null, null);
            // Each matching ride becomes one activities insert; rows are handled one at a time and
            // never batched.
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // The old ride's _id is read as a string and stored as the new guid, so every
                // migrated activity keeps a link to its source row.
                values.put("guid", cursor.getString(cursor.getColumnIndex("_id")));
                values.put("activity_id", 0);
                values.put("athlete_id", -1);
                values.put("is_finished", true);
                values.put("is_sync_failed", false);
                values.putNull("upload_id");

                values.put("name", cursor.getString(cursor.getColumnIndex("name")));
                values.put("start_timestamp", cursor.getLong(cursor.getColumnIndex("start_timestamp")));
                values.put("distance", cursor.getDouble(cursor.getColumnIndex("distance")));
                values.put("updated_at", ClockProvider.getClock().currentTimeMillis());
                values.put("type", cursor.getString(cursor.getColumnIndex("type")));
                // The json holds the same fields under the names Activity reads, so a later
                // migration from json keeps them.
                Map<String, Object> fields = new HashMap<String, Object>();
                // The fields are copied before json is added, so the json holds every field set
                // above but not itself.
                for (Map.Entry<String, Object> field : values.valueSet()) {
                    fields.put(field.getKey(), field.getValue());
                }
                values.put("json", GsonUtil.toJson(fields));

                // SQLiteDatabase.insert returns -1 on failure. A failed row is only logged; the
                // loop moves on to the next ride.
                if (db.insert("activities", null, values) > 0) {
                    AppLog.verbose("DbAdapter", "Successful migrated GUID:" + values.getAsString("guid"));
                } else {
                    AppLog.error("DbAdapter", "Unsuccessful migration of GUID:" + values.getAsString("guid"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Called when db version is less then 19.
     * All activities that were not successfully uploaded will be moved into the new "activities_unsynced" table and
     * out of the "activities" table.
     */
    private void migrateActivitiesToUnsynced(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Get all the rows that were unsuccessfully synced before.
            cursor = db.query("activities", new String[] {"json"},
                              "activity_id=0", null, null, null, null);
            while (cursor.moveToNext()) {
                String jsonString = cursor.getString(cursor.getColumnIndex("json"));
                Activity activity = Activity.fromAPIJson(jsonString);

                UnsyncedActivity unsyncedActivity = new UnsyncedActivity(activity);
                unsyncedActivity.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());

                // The first insert obtains a row id; without a positive id the activity stays in
                // activities and only an error is logged.
                long id = db.insert("activities_unsynced", null, unsyncedActivity.getContentValues());
                if (id > 0) {
                    // After the new id is set on the object, the row is written again with replace
                    // from the object's fresh content values.
                    unsyncedActivity.setDatabaseId(id);
                    db.replace("activities_unsynced", null, unsyncedActivity.getContentValues());
                    // The source row is removed by guid only after a successful insert, so a
                    // failed move leaves the activity where it was.
                    db.delete("activities", "guid=?" ,
                              new String[]{unsyncedActivity.getGuid()});
                    AppLog.verbose("DbAdapter", "Successful unsynced migrated GUID:" + unsyncedActivity.getGuid());
                } else {
                    AppLog.error("DbAdapter", "Unsuccessful unsynced migration of GUID:" + unsyncedActivity.getGuid());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
