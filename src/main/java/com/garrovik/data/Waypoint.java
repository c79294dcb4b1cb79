package com.garrovik.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.google.common.base.Objects;
import com.google.android.gms.maps.model.LatLng;
import com.garrovik.StravaApplication;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.GeoUtils;

import java.io.Serializable;

/**
 * Class for waypoints
 * 
 */
public class Waypoint implements Serializable {

	/**
	 * Changing this stops earlier serialized waypoints from deserializing.
	 */
	private static final long serialVersionUID = 3784122198784569921L;

	public static final String TABLE_NAME = "waypoints";

	// needs to match columns
	public static final String[] TABLE_COLUMNS = new String[] { "ride_id", "pos", "timestamp", "latiude", "longitude", "altitude", "h_accuracy",
			"v_accuracy", "command", "speed", "bearing", "device_time", "filtered", "elapsed_time", "distance" };

	public static final String ACTIVITY_GUID = "ride_id";
	public static final String POS = "pos";
	public static final String TIMESTAMP = "timestamp";
	/**
	 * This is the column name exactly as created; a different spelling would not match existing
	 * rows.
	 */
	public static final String LATITUDE = "latiude";
	public static final String LONGITUDE = "longitude";
	public static final String ALTITUDE = "altitude";
	public static final String H_ACCURACY = "h_accuracy";
	public static final String V_ACCURACY = "v_accuracy";
	public static final String COMMAND = "command";
	public static final String SPEED = "speed";
	public static final String BEARING = "bearing";
	public static final String DEVICE_TIME = "device_time";
	public static final String FILTERED = "filtered";
	public static final String ELAPSED_TIME = "elapsed_time";
	public static final String DISTANCE = "distance";

	public static final String COMMAND_PAUSED = "paused";

	private String activityGuid;
	private int pos;
	private long timestamp;
	private final double latitude;
	private final double longitude;
	private double altitude;
	private float horizontalAccuracy;
	private String command;
	private float speed;
	private float bearing;
	private long deviceTime;
	private boolean filtered;
	/**
	 * -1 marks elapsed time as not set; getElapsedTime treats any negative value this way.
	 */
	private long elapsedTime = -1;
	private double distance;

	/**
	 * constructor
	 * 
	 * @param pos
	 * @param activityGuid
	 * @param lat
	 * @param lon
	 */
	public Waypoint(int pos, String activityGuid, double lat, double lon) {
		this.activityGuid = activityGuid;
		this.pos = pos;
		latitude = lat;
		longitude = lon;
	}

	/**
	 * Convert a row in the database to a new Waypoint object.
	 * 
	 * @param c
	 *            A Cursor on a row of the waypoints table; every column read here must be present.
	 */
	public Waypoint(Cursor c) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection lacks a
		// column.
		activityGuid = c.getString(c.getColumnIndexOrThrow(ACTIVITY_GUID));
		pos = c.getInt(c.getColumnIndexOrThrow(POS));
		timestamp = c.getLong(c.getColumnIndexOrThrow(TIMESTAMP));
		latitude = c.getDouble(c.getColumnIndexOrThrow(LATITUDE));
		longitude = c.getDouble(c.getColumnIndexOrThrow(LONGITUDE));
		altitude = c.getDouble(c.getColumnIndexOrThrow(ALTITUDE));
		horizontalAccuracy = c.getFloat(c.getColumnIndexOrThrow(H_ACCURACY));
		command = c.getString(c.getColumnIndexOrThrow(COMMAND));
		speed = c.getFloat(c.getColumnIndexOrThrow(SPEED));
		bearing = c.getFloat(c.getColumnIndexOrThrow(BEARING));
		deviceTime = c.getLong(c.getColumnIndexOrThrow(DEVICE_TIME));
		// Only a stored 1 reads back as true. getContentValues writes the boolean, which SQLite
		// stores as 1 or 0.
		filtered = c.getInt(c.getColumnIndexOrThrow(FILTERED)) == 1 ? true : false;
		elapsedTime = c.getLong(c.getColumnIndexOrThrow(ELAPSED_TIME));
		distance = c.getDouble(c.getColumnIndexOrThrow(DISTANCE));
	}

	/**
	 * Create a new Waypoint out of an Android location. Attributes the location lacks keep their defaults.
	 * 
	 * @param loc
	 */
	public Waypoint(Location loc) {
		// The clock is read once so deviceTime and, on the emulator, timestamp hold the same
		// instant.
		final long now = ClockProvider.getClock().currentTimeMillis();
		// on the emulator, use the current time
		if (!StravaApplication.isEmulator()) {
			timestamp = loc.getTime();
		} else {
			timestamp = now;
		}

		latitude = loc.getLatitude();
		longitude = loc.getLongitude();
		// Attributes the location lacks stay at 0.
		if (loc.hasAltitude()) {
			altitude = loc.getAltitude();
		}
		if (loc.hasAccuracy()) {
			horizontalAccuracy = loc.getAccuracy();
		}
		if (loc.hasSpeed()) {
			speed = loc.getSpeed();
		}
		if (loc.hasBearing()) {
			bearing = loc.getBearing();
		}
		deviceTime = now;
	}

	public Waypoint(int pos, String activityGuid, LatLng point) {
		this(pos, activityGuid, point.latitude, point.longitude);
	}

	/**
	 * constructor
	 * 
	 * @param pos
	 * @param activityGuid
	 * @param location
	 * @param command
	 */
	public Waypoint(int pos, String activityGuid, Location location, final String command) {
		// Must come first: it sets coordinates and times, and guid and pos are then written over
		// its defaults.
		this(location);

		this.activityGuid = activityGuid;
		this.pos = pos;

		// A null command leaves the field null, so isPaused returns false.
		if (command != null)
			this.command = command;
	}

	/**
	 * @return Waypoint position in its activity
	 */
	public int getPos() {
		return pos;
	}

	public void setPos(final int pos) {
		this.pos = pos;
	}

	/**
	 * @return latitude in microdegrees
	 */
	public int getLatitudeE6() {
		// For example, 37.7749 degrees gives about 37,774,900.
		return GeoUtils.toMicrodegrees(latitude);
	}

	/**
	 * @return longitude in microdegrees
	 */
	public int getLongitudeE6() {
		return GeoUtils.toMicrodegrees(longitude);
	}

	public LatLng getLatLng() {
		return GeoUtils.toLatLng(latitude, longitude);
	}

	/**
	 * @return a Location object based on the values in this Waypoint
	 */
	public Location getLocation() {
		final Location location = new Location("");

		location.setLatitude(getLatitude());
		location.setLongitude(getLongitude());
		// Location's setters also mark altitude, accuracy, speed and bearing as present, so zero
		// defaults come back as real zero readings.
		location.setAltitude(getAltitude());
		location.setTime(getTimestamp());
		location.setAccuracy(getHorizontalAccuracy());
		location.setSpeed(getSpeed());
		location.setBearing(getBearing());

		return location;
	}

	/**
	 * marks the Waypoint as a recording pause
	 */
	public void setPaused() {
		command = COMMAND_PAUSED;
	}

	/**
	 * @return True if the Waypoint marks a recording pause.
	 */
	public boolean isPaused() {
		// Calling equals on the constant keeps a null command from throwing.
		return COMMAND_PAUSED.equals(command);
	}

	public String getActivityGuid() {
		return activityGuid;
	}

	public void setActivityGuid(String activityGuid) {
		this.activityGuid = activityGuid;
	}

	/**
	 * Set whether or not this waypoint was filtered
	 * 
	 * @param filtered
	 */
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	/**
	 * Get whether or not this waypoint was filtered
	 */
	public boolean isFiltered() {
		return filtered;
	}

	/**
	 * Set the elapsed time
	 * 
	 * @param elapsedTime
	 */
	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	/**
	 * gets elapsedTime, or if not set, calculates it
	 * 
	 * @param activity
	 */
	public long getElapsedTime(UnsyncedActivity activity) {
		// A negative elapsedTime means none was set, so it is derived as device time minus the
		// activity's start, e.g. 1,065,000 - 1,000,000 = 65,000. With no activity it falls back to
		// 0. Any stored value of 0 or more is returned unchanged.
		return elapsedTime < 0 ? activity == null ? 0 : getDeviceTime() - activity.getStartTimestamp() : elapsedTime;
	}

	public void setDeviceTime(long deviceTime) {
		this.deviceTime = deviceTime;
	}

	/**
	 * Get the latitude
	 * 
	 * @return double
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Get the longitude
	 * 
	 * @return double
	 */
	public double getLongitude() {
		return longitude;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getDeviceTime() {
		return deviceTime;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	/**
	 * @return speed at the time in meters/second
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * @return the bearing of the waypoint (in degrees) from north
	 */
	public float getBearing() {
		return bearing;
	}

	/**
	 * Set the distance traveled to this waypoint
	 * 
	 * @param distance
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Get the distance traveled to this waypoint.
	 */
	public double getDistance() {
		return distance;
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put(ACTIVITY_GUID, activityGuid);
		values.put(POS, pos);
		values.put(TIMESTAMP, timestamp);
		values.put(LATITUDE, latitude);
		values.put(LONGITUDE, longitude);
		values.put(ALTITUDE, altitude);
		values.put(H_ACCURACY, horizontalAccuracy);
		values.put(COMMAND, command);
		values.put(SPEED, speed);
		values.put(BEARING, bearing);
		values.put(DEVICE_TIME, deviceTime);
		values.put(FILTERED, filtered);
		values.put(ELAPSED_TIME, elapsedTime);
		values.put(DISTANCE, distance);

		return values;
	}

	/**
	 * @return SQLiteOpenHelper table creation statement
	 */
	public static String getTableCreateStmt() {
		final StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");

		// Types here must stay in step with the Cursor getters and with TABLE_COLUMNS. IF NOT
		// EXISTS leaves an existing table untouched, so a changed column list does not reach
		// tables already created.
		query.append(ACTIVITY_GUID).append(" TEXT NOT NULL, ").append(POS).append(" INTEGER, ").append(TIMESTAMP).append(" INTEGER, ")
				.append(LATITUDE).append(" REAL, ").append(LONGITUDE).append(" REAL, ").append(ALTITUDE).append(" REAL, ").append(H_ACCURACY)
				.append(" REAL, ").append(V_ACCURACY).append(" REAL, ").append(COMMAND).append(" TEXT, ").append(SPEED).append(" REAL, ")
				.append(BEARING).append(" REAL, ").append(DEVICE_TIME).append(" INTEGER, ").append(FILTERED).append(" INTEGER, ")
				.append(ELAPSED_TIME).append(" INTEGER, ").append(DISTANCE).append(" REAL)");

		return query.toString();
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();

		result.append('[');
		result.append(pos);
		result.append(',');
		result.append(timestamp);
		result.append(',');
		result.append(latitude);
		result.append(',');
		result.append(longitude);
		result.append(',');
		result.append(altitude);
		result.append(',');
		result.append(horizontalAccuracy);
		result.append(',');
		result.append(']');

		return result.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Waypoint) {
			Waypoint rhs = (Waypoint) o;

			// Only pos, timestamp, coordinates, altitude and horizontal accuracy take part. Guid,
			// command, speed, bearing, device time, distance and flags are ignored. Objects.equal
			// boxes the primitives, so NaN equals NaN and 0.0 differs from -0.0.
			return Objects.equal(pos, rhs.pos) && Objects.equal(timestamp, rhs.timestamp) && Objects.equal(latitude, rhs.latitude)
					&& Objects.equal(longitude, rhs.longitude) && Objects.equal(altitude, rhs.altitude)
					&& Objects.equal(horizontalAccuracy, rhs.horizontalAccuracy);
		}

		return false;
	}
}
