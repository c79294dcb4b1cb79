/*
 * Stores all comments of one activity as a single JSON row keyed by activity id. fromGsonData
 * wraps a parsed array, and setActivityId must supply the key before storage, since getDatabaseId
 * returns it.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Comments extends DbGson implements Serializable {

    public static final String TABLE_NAME = "comments";

    private static final long serialVersionUID = 2247256821628043285L;

    @SerializedName("activity_id")
    private int activityId;

    private Comment[] comments;

    /**
     * Keeps the passed array itself, not a copy; activityId stays 0 until set.
     */
    public static Comments fromGsonData(Comment[] comments) {
        Comments comments1 = new Comments();
        comments1.comments = comments;
        return comments1;
    }

    public Comment[] getComments() {
        return comments;
    }

    public static String getTableCreateStmt() {
        return DbGson.getTableCreateStmt(TABLE_NAME);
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
        if (o instanceof Comments) {
            final Comments comments = (Comments) o;
            // Comment arrays match only when they hold equal elements in the same order.
            return Objects.equal(activityId, comments.activityId)
                    && Arrays.equals(this.comments, comments.comments);
        }
        return false;
    }
}
