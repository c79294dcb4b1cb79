/*
 * Models one notification whose dates and category are kept as raw strings and converted only when
 * read. Dates are parsed on each call, and the category string is matched against fixed keys to
 * yield a Category. Equality compares every field while the hash uses only the id, and the natural
 * ordering sorts by id from highest to lowest.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.garrovik.util.DateFormatter;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents the contract for what a StravaNotification contains.
 *
 */
public class StravaNotification implements Serializable, Comparable<StravaNotification> {
    
    private static final long serialVersionUID = 7539441644084143540L;
    private static final String TAG = "StravaNotification";
    
    /**
     * Raw category keys; getCategory compares against these exactly, including case.
     */
    private static final String NOTIFICATION_CATEGORY_KUDOS = "kudos";
    private static final String NOTIFICATION_CATEGORY_COMMENT = "comment";
    private static final String NOTIFICATION_CATEGORY_FRIEND_REQUEST_ACCPTED = "friend_request_accepted";
    private static final String NOTIFICATION_CATEGORY_FOLLOWER_REQUEST = "follower_request";
    private static final String NOTIFICATION_CATEGORY_FOLLOWER = "follower";
    private static final String NOTIFICATION_CATEGORY_KOM_LOST = "kom_lost";
    private static final String NOTIFICATION_CATEGORY_KOM_TIED = "kom_tied";
    private static final String NOTIFICATION_CATEGORY_FRIEND_JOINED = "friend_joined";
    
    private int id;
    private Athlete athlete;
    private Activity activity;
    private Athlete senderAthlete;
    private String category;
    private String createdAt;
    private String readDate;
    private String updatedAt;
    private int senderCount;
    private int time;
    private Segment segment;
    private String komType;

    public Activity getActivity() {
        return activity;
    }

    public Athlete getAthlete() {
        return athlete;
    }
    
    public Athlete getSenderAthlete() {
        return senderAthlete;
    }
    
    /**
     * Checks each key in turn, so "kom_tied" gives KOM_TIED and any unmatched string gives
     * UNKNOWN. The category string must be non-null, since equals is called on it.
     */
    public Category getCategory() {
        return category.equals(NOTIFICATION_CATEGORY_KUDOS) ? Category.KUDOS : 
            (category.equals(NOTIFICATION_CATEGORY_COMMENT) ? Category.COMMENT :
            (category.equals(NOTIFICATION_CATEGORY_FRIEND_REQUEST_ACCPTED) ? Category.FRIEND_REQUEST_ACCEPTED :
            (category.equals(NOTIFICATION_CATEGORY_FOLLOWER_REQUEST) ? Category.FOLLOWER_REQUEST : 
            (category.equals(NOTIFICATION_CATEGORY_FOLLOWER) ? Category.FOLLOWER :
            (category.equals(NOTIFICATION_CATEGORY_KOM_LOST) ? Category.KOM_LOST :
            (category.equals(NOTIFICATION_CATEGORY_KOM_TIED) ? Category.KOM_TIED : 
            (category.equals(NOTIFICATION_CATEGORY_FRIEND_JOINED) ? Category.FRIEND_JOINED : Category.UNKNOWN)))))));
    }

    /**
     * Each date getter parses its string again on every call and returns a new Date.
     */
    public Date getCreatedAtDate() {
        return DateFormatter.parseDate(createdAt);
    }
    
    public Date getReadDate() {
        return DateFormatter.parseDate(readDate);
    }
    
    public Date getUpdatedDate() {
        return DateFormatter.parseDate(updatedAt);
    }
    
    public int getSenderCount() {
        return senderCount;
    }

    /**
     * Based only on whether a read-date string is present, without parsing it.
     */
    public boolean isRead() {
        return readDate != null;
    }

    public int getId() {
        return id;
    }
    
    public int getTime() {
        return time;
    }

    public Segment getSegment() {
        return segment;
    }

    public String getKomType() {
        return komType;
    }

    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(StravaNotification.class)
                .add("id", id)
                .add("athlete", athlete)
                .add("activity", activity)
                .add("senderAthlete", senderAthlete)
                .add("category", category)
                .add("createdAt", createdAt)
                .add("readDate", readDate)
                .add("updatedAt", updatedAt)
                .add("senderCount", senderCount)
                .add("time", time)
                .add("segment", segment)
                .add("komType", komType)
                .toString();
    }
    
    @Override
    public int hashCode() {
        // Only the id is hashed. Since equals requires equal ids, equal notifications always share
        // a hash code.
        return ((Integer)id).hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        // Compares all twelve fields null-safely through Objects.equal, boxing the primitive
        // fields for the comparison. Any difference, or an argument that is not a notification,
        // gives false.
        boolean values_equal = false;
        
        if (o instanceof StravaNotification) {
            // See if ALL the values are equal.
            StravaNotification sn = (StravaNotification)o;
            values_equal = 
                    Objects.equal(id, sn.id) &&
                    Objects.equal(athlete, sn.athlete) &&
                    Objects.equal(activity, sn.activity) &&
                    Objects.equal(senderAthlete, sn.senderAthlete) &&
                    Objects.equal(category, sn.category) && 
                    Objects.equal(createdAt, sn.createdAt) &&
                    Objects.equal(readDate, sn.readDate) &&
                    Objects.equal(updatedAt, sn.updatedAt) &&
                    Objects.equal(senderCount, sn.senderCount) &&
                    Objects.equal(time, sn.time) &&
                    Objects.equal(segment, sn.segment) &&
                    Objects.equal(komType, sn.getKomType());
        }
        
        return values_equal;
    }

    @Override
    public int compareTo(StravaNotification another) {
        // Return 0 only if all values are equal.
        if (equals(another)) {
            return 0;
        }
        
        // Descending order by id.
        return another.id - id;
    }

    /**
     * Contains all the possible categories (types) of a notification.
     */
    public enum Category {

        KUDOS,
        COMMENT,
        FRIEND_REQUEST_ACCEPTED,
        FOLLOWER_REQUEST,
        FOLLOWER,
        KOM_LOST,
        KOM_TIED,
        /**
         * getCategory returns this for any string that is not a known key. It is declared before
         * FRIEND_JOINED, so any use of ordinals will see that order.
         */
        UNKNOWN,
        FRIEND_JOINED
    }
}
