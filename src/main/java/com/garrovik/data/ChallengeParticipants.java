/*
 * Holds the participating athletes of one challenge as one JSON row keyed by challenge id.
 * fromGsonData wraps a parsed array, and setChallengeId supplies the key before storage; otherwise
 * the key is 0.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ChallengeParticipants extends DbGson implements Serializable {

    public static final String TABLE_NAME = "challenge_participants";

    private static final long serialVersionUID = 3322711684372906540L;

    @SerializedName("challenge_id")
    private int challengeId;

    private Athlete[] athletes;

    /**
     * Keeps the passed array itself; challengeId stays 0 until set.
     */
    public static ChallengeParticipants fromGsonData(Athlete[] athletes) {
        ChallengeParticipants athleteList = new ChallengeParticipants();
        athleteList.athletes = athletes;
        return athleteList;
    }

    public Athlete[] getAthletes() {
        return athletes;
    }

    public static String getTableCreateStmt() {
        return DbGson.getTableCreateStmt(TABLE_NAME);
    }

    public void setChallengeId(int challengeId) {
        this.challengeId = challengeId;
    }

    @Override
    public int getDatabaseId() {
        return challengeId;
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChallengeParticipants) {
            final ChallengeParticipants comments = (ChallengeParticipants) o;
            // Athletes are compared pairwise in order with Athlete's own equals.
            return Objects.equal(challengeId, comments.challengeId)
                    && Arrays.equals(athletes, comments.athletes);
        }
        return false;
    }
}
