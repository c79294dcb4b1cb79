/*
 * Wraps the Athlete array of kudos for one activity_id and stores it in the kudos table through
 * DbGson, with the activity id serving as the database id. fromGsonData wraps a parsed array, and
 * setActivityId must follow, since the id otherwise stays 0.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Kudos extends DbGson implements Serializable {
    private static final long serialVersionUID = 2247256821628043285L;

    public static final String TABLE_NAME = "kudos";
    private Athlete[] kudos;

    @SerializedName("activity_id")
    private int activityId;

    public Kudos(){
    }

    public static Kudos fromGsonData(Athlete[] kudos) {
        Kudos kudosListObj = new Kudos();
        kudosListObj.kudos = kudos;
        return kudosListObj;
    }

    public Athlete[] getKudos() {
        return kudos;
    }

    public static String getTableCreateStmt() {
        return getTableCreateStmt(TABLE_NAME);
    }

    public void setActivityId(int id) {
        activityId = id;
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
    public boolean equals(Object object) {
        boolean areEqual = false;
        if (object instanceof Kudos) {
            Kudos compareTo = (Kudos)object;
            // Equal when the ids match and the arrays match element by element; two null arrays
            // are equal.
            areEqual = (Objects.equal(this.activityId, compareTo.activityId) && Arrays.equals(this.kudos, compareTo.kudos));
        }

        return areEqual;
    }
}
