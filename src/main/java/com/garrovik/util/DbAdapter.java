/*
 * Base for data-access classes that share one SQLite database. The constructor can delete the
 * database file. open builds a DbHelper at CURRENT_VERSION and keeps its writable handle in mDb,
 * and close releases it after an optional VACUUM. Subclasses query through mDb, so shrink,
 * countRecords and cursor reads need an earlier open. getDb returns null until then, and close
 * needs the helper that open creates.
 */
package com.garrovik.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Adapter for opening and closing the Strava database.
 */
public abstract class DbAdapter {

    private static final String TAG = "DbAdapter";

    private DbHelper mDBHelper;

    public SQLiteDatabase mDb;

    protected Context mContext;

    static final String DATABASE_NAME = "strava";

    /**
     * Equals the last entry of ALL_DB_VERSIONS. SQLiteOpenHelper compares it with the version
     * stored in the file to choose between onCreate and onUpgrade.
     */
    static final int CURRENT_VERSION = 20;

    private static final int VERSION_2_2 = 10;
    private static final int VERSION_3_0_0 = 12;
    private static final int VERSION_3_0_3 = 13;
    private static final int VERSION_3_1_0 = 14;
    private static final int VERSION_3_4_0 = 15;
    private static final int VERSION_3_5_0 = 16;
    private static final int VERSION_3_5_2 = 17;
    private static final int VERSION_3_6_0 = 18;
    private static final int VERSION_3_7_0 = 19;
    private static final int VERSION_3_8_0 = 20;

    /**
     * Schema versions in ascending order, with 11 absent; the last entry matches CURRENT_VERSION.
     */
    static final int[] ALL_DB_VERSIONS = new int[] { VERSION_2_2,
                                                     VERSION_3_0_0,
                                                     VERSION_3_0_3,
                                                     VERSION_3_1_0,
                                                     VERSION_3_4_0,
                                                     VERSION_3_5_0,
                                                     VERSION_3_5_2,
                                                     VERSION_3_6_0,
                                                     VERSION_3_7_0,
                                                     VERSION_3_8_0 };
    
    protected DbAdapter(final Context context, boolean deleteExisting) {
        this.mContext = context;
        // The file is removed before any open, so the next open finds no database and
        // DbHelper.onCreate builds the schema from scratch.
        if (deleteExisting) {
            mContext.deleteDatabase(DATABASE_NAME);
        }
    }

    public DbAdapter open() {
        mDBHelper = new DbHelper(mContext, DATABASE_NAME, CURRENT_VERSION);

        // getWritableDatabase runs DbHelper.onCreate or onUpgrade first when the stored version
        // differs from CURRENT_VERSION, so schema work happens on the calling thread here.
        mDb = mDBHelper.getWritableDatabase();
        AppLog.verbose(TAG, "Opened database: " + DATABASE_NAME + " located in " + mDb.getPath()
                            + "; version: " + mDb.getVersion());
        return this;
    }

    public void shrink() {
        // VACUUM rewrites the whole file to give free pages back; SQLite refuses it inside an open
        // transaction.
        mDb.execSQL("VACUUM");
    }

    public void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    public void close(boolean shrink) {
        if (shrink) {
            shrink();
        }

        // Closing the helper closes the database it handed out. mDb still refers to it afterwards,
        // so open must be called again before further use.
        mDBHelper.close();
        AppLog.verbose(TAG, "Closed database: " + DATABASE_NAME);
    }

    public SQLiteDatabase getDb() {
        return mDb;
    }

    public static boolean getBoolean(Cursor c, String column) {
        return getBoolean(c, c.getColumnIndex(column));
    }

    public static boolean getBoolean(Cursor c, int columnIndex) {
        // Any positive stored integer reads as true; zero and negative values read as false.
        return c.getInt(columnIndex) > 0;
    }

    protected long countRecords(String table) {
        // The table name goes into the SQL text itself, because SQLite cannot bind identifiers as
        // parameters.
        String sql = "SELECT COUNT(*) FROM " + table;
        SQLiteStatement statement = mDb.compileStatement(sql);
        return statement.simpleQueryForLong();
    }

}
