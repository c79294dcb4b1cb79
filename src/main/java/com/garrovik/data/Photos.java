/*
 * Groups the photos of one activity into a database record keyed by the activity id. fromGsonData
 * builds it from an id and an array, and the table statement comes from the shared DbGson helper.
 */
package com.garrovik.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Photos extends DbGson implements Serializable {

	private static final long serialVersionUID = 2247256821628043285L;

	public static final String TABLE_NAME = "photos";

	@SerializedName("activity_id")
	private int activityId;
	private Photo[] photos;

    public static Photos fromGsonData(int activityId, Photo[] photos) {
        Photos result = new Photos();
        result.activityId = activityId;
        result.photos = photos;
        return result;
    }

	public Photo[] getPhotos() {
		return photos;
	}

	public static String getTableCreateStmt() {
		return getTableCreateStmt(TABLE_NAME);
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	@Override
	public int getDatabaseId() {
		return activityId;
	}

	@Override
	public String getTablename() {
		return TABLE_NAME;
	}

    @Override
    public boolean equals(Object o) {
        // Equal when the activity ids match and the arrays match element by element through
        // Photo.equals, which compares ids only; two null arrays count as equal.
        return o instanceof Photos && this.activityId == ((Photos)o).activityId &&
                Arrays.equals(this.photos, ((Photos)o).photos);
    }
}
