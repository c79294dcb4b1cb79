/*
 * Holds the two arrays of a friend search result, the friends and the matching athletes, each read
 * from its own JSON key. It stores them in the facebook_search table through DbGson under the id
 * given to setDatabaseId. equals compares that id and both arrays, and getSearchResultsCount
 * totals the two arrays.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class FacebookSearch extends DbGson implements Serializable {
    public static final String TABLE_NAME = "facebook_search";
    @SerializedName("facebook_friends")
    private FacebookFriend[] mFacebookFriends;
    @SerializedName("facebook_friend_strava_athletes")
    private Athlete[] mFacebookFriendAthletes;

    private int mDatabaseId;

    public FacebookSearch(){

    }

    public Athlete[] getFacebookFriendAthletes() {
        return mFacebookFriendAthletes;
    }

    public FacebookFriend[] getFacebookFriends() {
        return mFacebookFriends;
    }

    @Override
    public int getDatabaseId() {
        return mDatabaseId;
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }

    public static String getTableCreateStmt() {
        return getTableCreateStmt(TABLE_NAME);
    }

    public void setDatabaseId(int id) {
        mDatabaseId = id;
    }

    /**
     * Adds both array lengths and counts a null array as zero; 3 athletes with no friends array
     * gives 3.
     */
    public int getSearchResultsCount() {
        int count = 0;
        if (mFacebookFriendAthletes != null) {
            count += mFacebookFriendAthletes.length;
        }
        if (mFacebookFriends != null) {
            count += mFacebookFriends.length;
        }
        return count;
    }

    @Override
    public boolean equals(Object object) {
        boolean areEqual = false;
        if (object instanceof FacebookSearch) {
            FacebookSearch compareTo = (FacebookSearch)object;
            // The int id is boxed for Guava's Objects.equal, and each array is compared
            // element-wise, with null equal only to null.
            areEqual = (Objects.equal(Integer.valueOf(this.mDatabaseId), Integer.valueOf(compareTo.mDatabaseId))
                    && Arrays.equals(this.mFacebookFriendAthletes, compareTo.mFacebookFriendAthletes)
                    && Arrays.equals(this.mFacebookFriends, compareTo.mFacebookFriends));
        }

        return areEqual;
    }

}
