/*
 * Models one training video as the server lists it, with a nested provider and optional zone
 * metadata, and stores it through DbGson in its own table with the video id as its key. There are
 * no constructor arguments or setters, so the fields change only through reflective filling, such
 * as a JSON reader's. Every getter returns a stored value as it is, except getPublishDate, which
 * parses the stored text on each call. Equality and hashing both go through the JSON form, so two
 * instances match exactly when their serialized fields do.
 */
package com.garrovik.data;

import com.garrovik.util.DateFormatter;

import java.io.Serializable;
import java.util.Date;

/**
 * A training video as the server lists it, cached by id in training_videos. Durations are in
 * seconds and the estimated distance in meters.
 */
public class TrainingVideo extends DbGson implements Serializable {

    private static final long serialVersionUID = 6312758041839920517L;

    public static final String TABLE_NAME = "training_videos";

    private int id;
    private String title;
    private String description;
    private String overview;
    private int duration;
    private double estimatedDistance;
    private int videoType;
    private String stillImageUrl;
    private String badgeImageUrl;
    private String tags;
    private String publishDate;
    private Provider provider;
    private AdditionalMetadata additionalMetadata;

    /**
     * Builds the table statement with DbGson's shared helper and this class's table name.
     */
    public static String getTableCreateStmt() {
        return getTableCreateStmt(TABLE_NAME);
    }

    @Override
    public int getDatabaseId() {
        return id;
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOverview() {
        return overview;
    }

    public int getDuration() {
        return duration;
    }

    public double getEstimatedDistance() {
        return estimatedDistance;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getStillImageUrl() {
        return stillImageUrl;
    }

    public String getBadgeImageUrl() {
        return badgeImageUrl;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Parses on every call instead of keeping a Date; empty or unreadable text gives null, as
     * DateFormatter.parseDate does.
     */
    public Date getPublishDate() {
        return DateFormatter.parseDate(publishDate);
    }

    public Provider getProvider() {
        return provider;
    }

    public AdditionalMetadata getAdditionalMetadata() {
        return additionalMetadata;
    }

    /**
     * Equal when every field the server sent is equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TrainingVideo && toJson().equals(((TrainingVideo) o).toJson());
    }

    /**
     * Hashes the same JSON text that equals compares, so equal videos always have equal hash
     * codes; each call serializes the whole object again.
     */
    @Override
    public int hashCode() {
        return toJson().hashCode();
    }

    public static class Provider implements Serializable {
        private static final long serialVersionUID = -5280817410960241135L;
        private String name;
        private String logoUrl;

        public String getName() {
            return name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }

    /**
     * For cycling videos: the time in each training zone, in milliseconds.
     */
    public static class AdditionalMetadata implements Serializable {
        private static final long serialVersionUID = 2973502236014478833L;
        private String type;
        private int[] zones;

        public String getType() {
            return type;
        }

        /**
         * Returns the array itself, so a caller's changes to it show in this object.
         */
        public int[] getZones() {
            return zones;
        }
    }
}
