/*
 * Wraps an array of Athlete values together with an athlete_id number and stores the pair in the
 * facebook_athletes table through the DbGson base class. fromGsonData builds the wrapper from a
 * parsed array, and setAthleteId must be called afterwards, because the id otherwise stays 0 and
 * getDatabaseId returns that 0.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class FacebookAthletes extends DbGson implements Serializable {
    private static final long serialVersionUID = -7298434132188889711L;
    public static final String TABLE_NAME = "facebook_athletes";

    private Athlete[] athletes;

    @SerializedName("athlete_id")
    private int athleteId;

    public FacebookAthletes() {

    }

    public static String getTableCreateStmt() {
        return getTableCreateStmt(TABLE_NAME);
    }

    public static FacebookAthletes fromGsonData(Athlete[] athletes) {
        FacebookAthletes athleteListObject = new FacebookAthletes();
        // Keeps the given array itself rather than a copy, so later changes to it show through
        // getAthletes.
        athleteListObject.athletes = athletes;
        return athleteListObject;
    }

    public Athlete[] getAthletes() {
        return athletes;
    }

    public void setAthleteId(int id) {
        athleteId = id;
    }

    @Override
    public int getDatabaseId() {
        return athleteId;
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }

    @Override
    public boolean equals(Object object) {
        boolean areEqual = false;
        if (object instanceof FacebookAthletes) {
            FacebookAthletes compareTo = (FacebookAthletes)object;
            // Ids are compared after boxing via Guava's Objects.equal, and arrays are compared
            // element by element with Arrays.equals, so two null arrays count as equal.
            areEqual = (Objects.equal(this.athleteId, compareTo.athleteId)
                    && Arrays.equals(this.athletes, compareTo.athletes));
        }

        return areEqual;
    }

}
