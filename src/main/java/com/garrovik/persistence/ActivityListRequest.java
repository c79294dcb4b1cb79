/*
 * Fetches activities for the following feed, for one athlete or for one club, and saves each one
 * locally. buildRequest picks the endpoint from the ListMode. When paginated, it asks only for
 * activities older than the oldest one already stored. parseResponse persists the results, records
 * feed and club links, and returns a Bundle.
 */
package com.garrovik.persistence;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Activity;
import com.garrovik.data.Athlete;
import com.garrovik.ui.ActivitiesListFragment.ListMode;
import com.garrovik.util.AppLog;

class ActivityListRequest implements GatewayRequest<Activity[]> {
    final SqliteGateway gateway;
    final ListMode mode;
    /**
     * Athlete or club id for ONE and CLUB; in ALL mode it is not in the URL but still goes to
     * getOldestTimestamp.
     */
    final int id;
    final boolean paginated;
    final Athlete athlete;

    ActivityListRequest(SqliteGateway gateway, ListMode mode, int id, boolean paginated, Athlete athlete) {
        this.gateway = gateway;
        this.mode = mode;
        this.id = id;
        this.paginated = paginated;
        this.athlete = athlete;
    }

    @Override
    public ApiResponse<Activity[]> buildRequest() {
        Uri.Builder uriBuilder;
        switch (mode) {
            case ALL:
                uriBuilder = ApiUrls.baseUri().appendPath("activities").appendPath("following");
                break;
            case ONE:
                uriBuilder = ApiUrls.baseUri().appendPath("athletes").appendPath(String.valueOf(id)).appendPath("activities");
                break;
            case CLUB:
                uriBuilder = ApiUrls.baseUri().appendPath("clubs").appendPath(String.valueOf(id)).appendPath("activities");
                break;
            default:
                AppLog.warn("GatewayImpl", "Unknown ListMode requested " + mode);
                // No request is made for an unknown mode; parseResponse returns a null Bundle for
                // a null response.
                return null;
        }
        if (paginated) {
            // The stored timestamp is divided by 1000, so a stored value of 1500000000000 is sent
            // as before=1500000000.
            uriBuilder.appendQueryParameter("before", Long.toString(gateway.application.getRepository().getOldestTimestamp(id, mode) / 1000));
        }
        return gateway.apiClient.get(uriBuilder.build(), Activity[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Activity[]> response) {
        Bundle data = null;
        if (response != null) {
            final Activity[] activities = response.getData();

            // Save each activity separately
            for (Activity activity : activities) {
                if (mode == ListMode.ALL) {
                    // In ALL mode each activity id is also recorded in FEED_ACTIVITY.
                    final ContentValues cv = new ContentValues();
                    cv.put("ACTIVITY_ID", activity.getActivityId());
                    gateway.db.replace("FEED_ACTIVITY", null, cv);
                }
                if (athlete != null) { // set the owner
                    activity.setAthlete(athlete);
                }
                gateway.saveActivityToDB(activity);
            }
            if (mode == ListMode.CLUB) { //maintain a relationship between club and activities
                // One ContentValues is reused: CLUB_ID stays fixed and ACTIVITY_ID is overwritten
                // on each pass, so each replace writes one club–activity pair.
                final ContentValues cv = new ContentValues();
                cv.put("CLUB_ID", id);
                for (final Activity activity : activities) {
                    cv.put("ACTIVITY_ID", activity.getActivityId());
                    gateway.db.replace("CLUB_ACTIVITY", null, cv);
                }
            }
            data = new Bundle();
            // For paginated loads only an array of nulls is returned, and its length is the
            // fetched count; for example, 30 activities give 30 nulls. Other loads get an empty
            // Bundle.
            if (paginated) {
                // just send back the size of the array so we know the item count
                data.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, new Activity[activities.length]);
            }
        }
        return data;
    }

}
