package com.garrovik.data;

import android.content.ContentValues;

import com.garrovik.persistence.GsonUtil;

/**
 * Each subclass is persisted as rows of (id, updated_at, json), with the whole object serialised
 * into the json column.
 */
public abstract class DbGson {

    // common DB fields
    public static final String ID = "id";
    public static final String UPDATED_AT = "updated_at";
    public static final String JSON = "json";

    /**
     * The trailing ", " is needed because the next column name is appended directly after this
     * string.
     */
    private static final String DEFAULT_PRIMARY_KEY = " NUMERIC NOT NULL PRIMARY KEY, ";
    protected static final String AUTO_PRIMARY_KEY = " INTEGER PRIMARY KEY AUTOINCREMENT, ";

    public abstract int getDatabaseId();

    /**
     * Create the DB table string used to create a new table
     *
     * @param tableName The name of the table
     * @return The create table string to use in a sql statement
     */
    protected static String getTableCreateStmt(final String tableName) {
        return getTableCreateStmt(tableName, DEFAULT_PRIMARY_KEY);
    }

    /**
     * Create the DB table string with automatically incrementing primary key.
     *
     * @param tableName The name of the table
     * @return The create table string to use in a sql statement
     */
    protected static String getTableCreateStmtAutoPK(final String tableName) {
        return getTableCreateStmt(tableName, AUTO_PRIMARY_KEY);
    }

    /**
     * For "comments" with the default key this builds: CREATE TABLE IF NOT EXISTS comments(id
     * NUMERIC NOT NULL PRIMARY KEY, updated_at INTEGER NOT NULL, json TEXT NOT NULL). The table
     * name is inserted unquoted.
     */
    private static String getTableCreateStmt(final String tableName, final String primaryKey) {

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append("(");
        sb.append(ID);
        sb.append(primaryKey);
        sb.append(UPDATED_AT);
        sb.append(" INTEGER NOT NULL, ");
        sb.append(JSON);
        sb.append(" TEXT NOT NULL)");

        return sb.toString();
    }

    public abstract String getTablename();

    /**
     * Transient, so it is kept out of the JSON. It stays -1 until setUpdatedAt is called.
     */
    private transient long mUpdatedAt = -1;

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, getDatabaseId());
        values.put(UPDATED_AT, getUpdatedAt());
        values.put(JSON, toJson());

        return values;
    }

    /**
     * Serialises the runtime subclass. Transient fields are skipped, which is why updated_at and
     * similar values need their own columns.
     */
    public String toJson() {
        return GsonUtil.toJson(this);
    }
}
