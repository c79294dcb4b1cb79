/*
 * Unfollows an athlete with a POST to athletes/{id}/unfollow. The returned athlete goes to
 * listeners under the default bundle key and is not cached.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Athlete;

class UnfollowAthleteRequest implements GatewayRequest<Athlete> {
    final SqliteGateway gateway;
    final Athlete athlete;

    UnfollowAthleteRequest(SqliteGateway gateway, Athlete athlete) {
        this.gateway = gateway;
        this.athlete = athlete;
    }

    @Override
    public ApiResponse<Athlete> buildRequest() {
        // athlete must be non-null, because its id is read here when the request runs rather than
        // at construction.
        Uri uri = ApiUrls.baseUri().appendPath("athletes")
                .appendPath(String.valueOf(athlete.getId()))
                .appendPath("unfollow")
                .build();
        return gateway.apiClient.post(uri, Athlete.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete> apiResponse) {
        // Set the athlete's gson in the bundle so the result listener can set the result
        Bundle resultData = new Bundle();
        resultData.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, apiResponse.getData());
        return resultData;
    }
}
