/*
 * Wraps an array of Athlete followers with an athlete_id and stores them in the followers table
 * through DbGson, using the athlete id as the database id. equals and hashCode both use the id and
 * the array contents, so equal objects hash alike.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Followers extends DbGson implements Serializable {

    private static final long serialVersionUID = -6019794604056850948L;

    public static final String TABLE_NAME = "followers";

    private Athlete[] followers;

    @SerializedName("athlete_id")
    private int athleteId;

    public Followers() {
    }

    public static String getTableCreateStmt() {
        return getTableCreateStmt(TABLE_NAME);
    }

    public static Followers fromGsonData(Athlete[] friends) {
        // Stores the array reference directly and leaves athleteId at 0 until setAthleteId is
        // called.
        Followers followerArrayObj = new Followers();
        followerArrayObj.followers = friends;
        return followerArrayObj;
    }

    public Athlete[] getFollowers() {
        return followers;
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
        if (object instanceof Followers) {
            Followers compareTo = (Followers)object;
            areEqual = (Objects.equal(this.athleteId, compareTo.athleteId) && Arrays.equals(this.followers, compareTo.followers));
        }

        return areEqual;
    }

    @Override
    public int hashCode() {
        int result =  athleteId;
        // Combines the two parts with the usual multiplier 31, so athleteId 7 with a null array
        // gives 217. Arrays.hashCode hashes element by element, matching the element-wise
        // Arrays.equals used in equals.
        result = 31*result + (followers != null ? Arrays.hashCode(followers):0);
        return result;
    }
}
