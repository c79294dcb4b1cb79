package com.garrovik.data;

import android.content.ContentValues;

/**
 * A live event for a segment matched while recording: which segment and how it went. The event
 * itself is a row of live_events; these details are a row of live_matches under the same event id.
 */
public class LiveMatch extends LiveEvent {

	private static final long serialVersionUID = -3418220147455901932L;

	public static final String TABLE_NAME = "live_matches";

	private int segmentId;
	private String name;
	private int elapsedTime;
	private int rating;
	private float distance;

	/**
	 * For Gson: a match read from the server is a MATCH event made now.
	 */
	public LiveMatch() {
		mType = Type.MATCH;
	}

	public LiveMatch(String liveId, long eventId, String data, long timestamp, int segmentId, String name,
			int elapsedTime, int rating, float distance) {
		super(liveId, eventId, Type.MATCH, data, timestamp);
		this.segmentId = segmentId;
		this.name = name;
		this.elapsedTime = elapsedTime;
		this.rating = rating;
		this.distance = distance;
	}

	public int getSegmentId() {
		return segmentId;
	}

	public String getName() {
		return name;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	/**
	 * Only a rated match is announced.
	 */
	public boolean shouldNotify() {
		return rating > 0;
	}

	/**
	 * The same match sent again by the server hashes the same, whatever its event id and time.
	 */
	@Override
	public int hashCode() {
		int result = segmentId;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + elapsedTime;
		result = 31 * result + rating;
		result = 31 * result + Float.floatToIntBits(distance);
		return result;
	}

	/**
	 * The live_matches row; the live_events row comes from getContentValues(boolean).
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(EVENT_ID, mEventId);
		values.put("segment_id", segmentId);
		values.put("name", name);
		values.put("elapsed_time", elapsedTime);
		values.put("rating", rating);
		values.put("distance", distance);
		return values;
	}

	public static String getTableCreateStmt() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ EVENT_ID + " INTEGER, "
				+ "segment_id INTEGER, "
				+ "name TEXT, "
				+ "elapsed_time INTEGER, "
				+ "rating INTEGER, "
				+ "distance REAL"
				+ ")";
	}

	public static String getUniqueIndexStatement() {
		return "CREATE UNIQUE INDEX IF NOT EXISTS live_matches_event_id ON " + TABLE_NAME + " (" + EVENT_ID + ")";
	}
}
