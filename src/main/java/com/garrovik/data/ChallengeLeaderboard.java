/*
 * Wraps the leaderboard rows of one challenge so the whole list is stored as a single JSON row in
 * its own table. fromGsonData builds an instance around a parsed entry array. The caller then sets
 * the database id, which getDatabaseId hands to DbGson.getContentValues as the row key; until
 * setDatabaseId is called the key is 0. Equality and hashing cover the key and each entry in
 * order.
 */
package com.garrovik.data;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ChallengeLeaderboard extends DbGson implements Serializable {

    public static final String TAG = "ChallengeLeaderboard";

    public static final String TABLE_NAME = "challenge_leaderboards";

    private static final long serialVersionUID = 8712828950790439368L;

    /**
     * Row key for the stored leaderboard, supplied through setDatabaseId instead of being parsed.
     */
    private int mDatabaseId;

    /**
     * May be null if never set. toString, equals and hashCode all accept a null array.
     */
    private ChallengeLeaderboardEntry[] results;

    /**
     * One ranked athlete row; Gson fills it from the snake_case keys named in the SerializedName
     * annotations.
     */
    public static class ChallengeLeaderboardEntry implements Serializable {

        private static final long serialVersionUID = 1023446423672856540L;

        @SerializedName("athlete_id")
        private int athleteId;

        @SerializedName("rank")
        private int rank;

        @SerializedName("overall_rank")
        private int overallRank;

        @SerializedName("athlete_name")
        private String athleteName;

        @SerializedName("total_dimension")
        private double totalDimension;

        /**
         * Boxed fields here (activityId, successCount, velocity) stay null when the server omits
         * them, while primitive ones default to zero.
         */
        @SerializedName("activity_id")
        private Integer activityId;

        @SerializedName("activity_count")
        private int activityCount;

        @SerializedName("success_count")
        private Integer successCount;

        @SerializedName("athlete_profile")
        private String athleteProfile;

        @SerializedName("velocity")
        private Double velocity;

        public int getActivityCount() {
            return activityCount;
        }

        public Integer getActivityId() {
            return activityId;
        }

        public int getAthleteId() {
            return athleteId;
        }

        public String getAthleteName() {
            return athleteName;
        }

        public int getOverallRank() {
            return overallRank;
        }

        public int getRank() {
            return rank;
        }

        public Integer getSuccessCount() {
            return successCount;
        }

        public double getTotalDimension() {
            return totalDimension;
        }

        public String getAthleteProfile() {
            return athleteProfile;
        }

        public Double getVelocity() {
            return velocity;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(ChallengeLeaderboardEntry.class)
                    .add("athleteId", athleteId)
                    .add("rank", rank)
                    .add("overallRank", overallRank)
                    .add("athleteName", athleteName)
                    .add("totalDimension", totalDimension)
                    .add("activityId", activityId)
                    .add("activityCount", activityCount)
                    .add("successCount", successCount)
                    .add("athleteProfile", athleteProfile)
                    .add("velocity", velocity)
                    .toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ChallengeLeaderboardEntry that = (ChallengeLeaderboardEntry) o;

            // Double.compare treats NaN as equal to itself, so an entry whose totalDimension is
            // NaN still equals its copy.
            return activityCount == that.activityCount
                    && athleteId == that.athleteId
                    && overallRank == that.overallRank
                    && rank == that.rank
                    && Double.compare(that.totalDimension, totalDimension) == 0
                    && Objects.equal(activityId, that.activityId)
                    && Objects.equal(athleteName, that.athleteName)
                    && Objects.equal(successCount, that.successCount)
                    && Objects.equal(athleteProfile, that.athleteProfile)
                    && Objects.equal(velocity, that.velocity);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(athleteId, rank, overallRank,
                    athleteName, totalDimension, activityId, activityCount,
                    successCount, athleteProfile, velocity);
        }
    }

    @Override
    public int getDatabaseId() {
        return mDatabaseId;
    }

    /**
     * Stores the passed array itself, not a copy, so later changes to the caller's array show
     * here. No database id is set.
     */
    public static ChallengeLeaderboard fromGsonData(ChallengeLeaderboardEntry[] entries) {
        ChallengeLeaderboard comments = new ChallengeLeaderboard();
        comments.results = entries;
        return comments;
    }

    public void setDatabaseId(final int databaseId) {
        mDatabaseId = databaseId;
    }

    public ChallengeLeaderboardEntry[] getResults() {
        return results;
    }

    /**
     * Uses DbGson's default layout: numeric non-null primary key, update time and JSON text.
     */
    public static String getTableCreateStmt() {
        return DbGson.getTableCreateStmt(TABLE_NAME);
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ChallengeLeaderboard.class)
                .add("entries", Arrays.toString(results))
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChallengeLeaderboard that = (ChallengeLeaderboard) o;

        if (mDatabaseId != that.mDatabaseId) return false;
        // Arrays.equals compares entries pairwise with their own equals, so the same rows in a
        // different order are unequal.
        if (!Arrays.equals(results, that.results)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the key and Arrays.hashCode of the entries with factor 31, using 0 for a null
        // array, consistent with equals.
        int result = mDatabaseId;
        result = 31 * result + (results != null ? Arrays.hashCode(results) : 0);
        return result;
    }
}
