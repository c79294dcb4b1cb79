/*
 * Extends Athlete with the JSON object activity_status, which is parsed into the inner
 * ActivityStatus class and exposed read-only through getActivityStatus.
 */
package com.garrovik.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveAthlete extends Athlete {
    private static final long serialVersionUID = 3404184664398140031L;

    protected ActivityStatus activity_status;

    public ActivityStatus getActivityStatus() {
        return activity_status;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing LiveAthlete; fields map
     * from snake_case JSON keys via SerializedName, while distance matches by field name alone.
     */
    public class ActivityStatus implements Serializable {
        private static final long serialVersionUID = 8320692863060241898L;

        @SerializedName("activity_type")
        protected int activityType;

        @SerializedName("last_time")
        protected int lastTime;

        @SerializedName("elapsed_time")
        protected int elapsedTime;

        protected float distance;

        @SerializedName("created_on")
        protected String createdOn;

        /**
         * updated_at is held as an int here, while created_on is kept as a String.
         */
        @SerializedName("updated_at")
        protected int updatedAt;

        public void setActivityType(int type) {
            activityType = type;
        }

        public int getActivityType() {
            return activityType;
        }

        public int getLastTime() {
            return lastTime;
        }

        public int getElapsedTime() {
            return elapsedTime;
        }

        public float getDistance() {
            return distance;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public int getUpdatedAt() {
            return updatedAt;
        }

    }
}
