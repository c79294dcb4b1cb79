/*
 * Pairs an array of Athlete followings with an athlete_id and persists them in the followings
 * table through DbGson, where getDatabaseId reports that athlete id. equals and hashCode draw on
 * the same two fields, keeping the hash consistent with equality.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Followings extends DbGson implements Serializable {

    private static final long serialVersionUID = -3685954726922799937L;

    private Athlete[] followings;

    @SerializedName("athlete_id")
    private int athleteId;

    public static final String TABLE_NAME = "followings";

    public Followings() {
    }

    public static String getTableCreateStmt() {
        return getTableCreateStmt(TABLE_NAME);
    }

    public static Followings fromGsonData(Athlete[] friends) {
        // Keeps the passed array as-is rather than copying it; athleteId remains 0 until
        // setAthleteId runs.
        Followings followingArrayObj = new Followings();
        followingArrayObj.followings = friends;
        return followingArrayObj;
    }

    public Athlete[] getFollowings() {
        return followings;
    }

    public void setAthleteId(int id) {
        athleteId = id;
    }

    public int getAthleteId() {
        return athleteId;
    }

    @Override
    public int getDatabaseId() {
        return getAthleteId();
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }

    @Override
    public boolean equals(Object object) {
        boolean areEqual = false;
        if (object instanceof Followings) {
            Followings compareTo = (Followings)object;
            areEqual = (Objects.equal(this.athleteId, compareTo.athleteId) && Arrays.equals(this.followings, compareTo.followings));
        }

        return areEqual;
    }

    @Override
    public int hashCode() {
        int result =  athleteId;
        // Multiplies the id by 31 and adds the array hash, so athleteId 2 with no array yields 62;
        // element-wise hashing agrees with Arrays.equals.
        result = 31*result + (followings != null ? Arrays.hashCode(followings):0);
        return result;
    }
}
