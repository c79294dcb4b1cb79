/*
 * Loads one activity by id from the API, saves it to the local database and returns it in a Bundle
 * under the default key.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Activity;

class ActivityRequest implements GatewayRequest<Activity> {
    final SqliteGateway gateway;
    final int activityId;
    /**
     * Optional activity whose athlete is copied onto the fetched one before saving; null keeps the
     * athlete the server sent.
     */
    final Activity athleteSource;

    ActivityRequest(SqliteGateway gateway, int activityId, Activity athleteSource) {
        this.gateway = gateway;
        this.activityId = activityId;
        this.athleteSource = athleteSource;
    }

    @Override
    public ApiResponse<Activity> buildRequest() {
        final Uri uri = ApiUrls.baseUri().appendPath("activities").appendPath(String.valueOf(activityId)).build();
        return gateway.apiClient.get(uri, Activity.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Activity> response) {
        // Expects a non-null response carrying data.
        final Activity activity = response.getData();
        if (athleteSource != null) { //promote the given activity with an owner name
            activity.setAthlete(athleteSource.getAthlete());
        }
        gateway.saveActivityToDB(activity);
        final Bundle data = new Bundle();
        data.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, activity);
        return data;
    }

}
