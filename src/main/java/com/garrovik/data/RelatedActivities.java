/*
 * Stores the activities related to one activity as a database record keyed by that activity's id.
 * fromGsonData builds it from an activity array but leaves the id unset, so setActivityId must be
 * called first or getDatabaseId returns 0.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class RelatedActivities extends DbGson implements Serializable {

    private static final long serialVersionUID = 6416365610630189652L;

    public static final String TABLE_NAME = "related_activites";

    @SerializedName("activitiy_id")
    private int activityId;
    private Activity[] activities;

    public static RelatedActivities fromGsonData(Activity[] relatedActivities) {
        RelatedActivities result = new RelatedActivities();
        result.activities = relatedActivities;
        return result;
    }

    public Activity[] getActivities() {
        return activities;
    }

    /**
     * Delegates to the DbGson helper with this class's table name.
     */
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

    /**
     * Equal when the ids match and the arrays match element by element through Activity.equals;
     * two null arrays count as equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RelatedActivities && Objects.equal(activityId, ((RelatedActivities)o).activityId) &&
                Arrays.equals(activities, ((RelatedActivities)o).activities);
    }
}
