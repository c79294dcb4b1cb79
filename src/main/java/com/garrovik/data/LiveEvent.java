package com.garrovik.data;

import android.content.ContentValues;

import com.garrovik.util.ClockProvider;

import java.io.Serializable;

public class LiveEvent implements Serializable {

	private static final long serialVersionUID = 5880185210068691260L;

	public static final String TABLE_NAME = "live_events";

	public static final String EVENT_ID = "event_id";
	public static final String LIVE_ID = "live_id";
	public static final String TYPE = "type";
	public static final String DATA = "data";
	public static final String TIMESTAMP = "timestamp";

	protected String mLiveId;
	protected long mEventId;
	protected Type mType;
	protected String mEventData;
	/**
	 * Defaults to the clock's current time when the object is built, so constructors that take no
	 * timestamp keep their creation time.
	 */
	protected long mTimestamp = ClockProvider.getClock().currentTimeMillis();

	public LiveEvent() {
	}

	public LiveEvent(String liveId, Type type, String data) {
		mLiveId = liveId;
		mType = type;
		mEventData = data;
	}

	public LiveEvent(String liveId, Type type, String data, long timestamp) {
		mLiveId = liveId;
		mType = type;
		mEventData = data;
		mTimestamp = timestamp;
	}

	/**
	 * The only constructor that sets the event ID; the others leave it at 0.
	 */
	public LiveEvent(String liveId, long eventId, Type type, String data, long timestamp) {
		mLiveId = liveId;
		mEventId = eventId;
		mType = type;
		mEventData = data;
		mTimestamp = timestamp;
	}

	public String getLiveId() {
		return mLiveId;
	}

	public void setLiveId(String liveId) {
		mLiveId = liveId;
	}

	public long getEventId() {
		return mEventId;
	}

	public void setEventId(long eventId) {
		mEventId = eventId;
	}

	public Type getType() {
		return mType;
	}

	public String getData() {
		return mEventData;
	}

	public void setData(String data) {
		mEventData = data;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	/**
	 * Convert enum type names back into their Type equivalent.
	 *
	 * @param typeName the name of the enum to convert
	 * @return a match for the provided typeName (or UNKNOWN if no match can be found)
	 */
	public static Type getTypeFromName(String typeName) {
		// Exact, case-sensitive match on the constant name. A null or unmatched name falls through
		// to UNKNOWN instead of throwing.
		for (Type type : Type.values()) {
			if (type.name().equals(typeName)) {
				return type;
			}
		}
		return Type.UNKNOWN;
	}

	/**
	 * Generate ContentValues for inserting a LiveEvent into the database.
	 *
	 * @return ContentValues ready for DB insertion
	 */
	public ContentValues getContentValues() {
		// Always includes EVENT_ID, even when it is still 0.
		return getContentValues(true);
	}

	/**
	 * Generate ContentValues for inserting a LiveEvent into the database.
	 *
	 * @param saveEventId whether or not to include the event ID in the content values
	 * @return ContentValues ready for DB insertion
	 */
	public ContentValues getContentValues(boolean saveEventId) {
		ContentValues contentValues = new ContentValues();

		// Pass false for new rows so the AUTOINCREMENT primary key assigns the ID on insert.
		if (saveEventId) {
			contentValues.put(EVENT_ID, mEventId);
		}
		contentValues.put(LIVE_ID, mLiveId);
		// The type is stored by constant name and read back through getTypeFromName, so renaming a
		// constant makes older rows come back as UNKNOWN. mType must not be null here.
		contentValues.put(TYPE, mType.name());
		contentValues.put(DATA, mEventData);
		contentValues.put(TIMESTAMP, mTimestamp);

		return contentValues;
	}

	/**
	 * Column names are the same constants used by getContentValues, so both must change together.
	 */
	public static String getTableCreateStmt() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ LIVE_ID + " TEXT, "
				+ TYPE + " TEXT, "
				+ DATA + " TEXT, "
				+ TIMESTAMP + " INTEGER"
				+ ")";
	}

	public enum Type {
		ENABLED,
		DISABLED,
		MATCH,
		DATA_LOST,
		DATA_BACK,
		START,
		END,
		SPLIT,
		// Returned by getTypeFromName when no name matches.
		UNKNOWN,
	}
}
