/*
 * Holds an activity's data streams, stored under the activity id. fromGsonData wraps the array,
 * and setActivityId supplies the id that getDatabaseId returns. The named getters find a stream by
 * its type string. Each Stream converts its boxed values to primitives on first use and caches
 * them.
 */
package com.garrovik.data;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Streams extends DbGson implements Serializable {

    private static final long serialVersionUID = 5173208031866059971L;
    private static final String TAG = "Streams";

    /**
     * Has the same value as DISTANCE_STREAM.
     */
    public static final String SERIES_STREAM = "distance";
    public static final String TABLE_NAME = "streams";

	public static final String DISTANCE_STREAM = "distance";
	public static final String ALTITUDE_STREAM = "altitude";
	public static final String VELOCITY_SMOOTH_STREAM = "velocity_smooth";
    public static final String HEART_RATE_STREAM = "heartrate";

    // add new streams to this array to request them.
    public static final String[] REQUEST_STREAMS = {HEART_RATE_STREAM, ALTITUDE_STREAM, VELOCITY_SMOOTH_STREAM};

    /**
     * activityId stays 0 until setActivityId is called, so the database id is 0 until then.
     */
    public static Streams fromGsonData(Stream[] streamsArray) {
        Streams data = new Streams();
        data.mStreamArray = streamsArray;
        return data;
    }

    @SerializedName("activity_id")
	private int activityId;
    private Stream[] mStreamArray;

    @Override
    public int getDatabaseId() {
        return getActivityId();
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }
    
    public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

    public List<Stream> getStreamsList() {
        // Returns an unmodifiable copy. Guava's copyOf throws if the array or any element is null.
        return ImmutableList.copyOf(mStreamArray);
    }

    public Stream getDistanceStream(){
        return getStream(DISTANCE_STREAM);
    }

    public Stream getHeartrateStream(){
        return getStream(HEART_RATE_STREAM);
    }

    public Stream getAltitudeStream() {
		return getStream(ALTITUDE_STREAM);
	}

	public Stream getVelocitySmoothStream() {
		return getStream(VELOCITY_SMOOTH_STREAM);
	}

    /**
     * Linear scan that returns the first stream whose type equals the name. It returns null if
     * none matches or the name is null. mStreamArray must be non-null here.
     */
    private Stream getStream(String stream) {
        Stream stringStream = null;

        if (stream != null) {
            for (Stream str : mStreamArray) {
                if (stream.equals(str.getType())) {
                    stringStream = str;
                    break;
                }
            }
        }
        return stringStream;
    }

    public static String getTableCreateStmt() {
        return getTableCreateStmt(TABLE_NAME);
    }

    public static class Stream implements Serializable {
        private static final long serialVersionUID = -2262031578785092391L;
        // boxed so that missing values can be null
        private Double[] data;
        private String type;
        private String resolution;
        private String seriesType;
        private int originalSize;
        /**
         * Transient, so it is not serialized; getData rebuilds it on first call after
         * deserialization.
         */
        private transient double[] cleanedData;

        public double[] getData() {
            // Missing values become 0, so [1.5, null, 3.0] gives [1.5, 0, 3.0]. Null data returns
            // null. Later calls return the same cached array, so a caller's edits to it are seen
            // by every later caller.
            if (cleanedData == null && data != null) {
                cleanedData = new double[data.length];
                for (int i = 0 ; i < data.length; i++) {
                    cleanedData[i] = data[i] == null ? 0 : data[i];
                }
            }
            return cleanedData;
        }

        public int getOriginalSize() {
            return originalSize;
        }

        public String getResolution() {
            return resolution;
        }

        public String getSeriesType() {
            return seriesType;
        }

        public String getType() {
            return type;
        }
    }
}
