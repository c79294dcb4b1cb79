/*
 * Gives kudos on an activity with a POST that has no body, sent to the same activities/{id}/kudos
 * path that KudosDeleteRequest deletes. The cached activity and kudos are not touched here.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

/**
 * Post a Kudos
 */
class KudosPostRequest implements GatewayRequest<VoidResult> {
    final SqliteGateway gateway;
    final int activityId;

    KudosPostRequest(SqliteGateway gateway, int activityId) {
        this.gateway = gateway;
        this.activityId = activityId;
    }

    @Override
    public ApiResponse<VoidResult> buildRequest() {
         Uri uri = ApiUrls.baseUri().appendPath("activities").appendPath(String.valueOf(activityId))
                 .appendPath("kudos").build();
         return gateway.apiClient.post(uri);
    }

    @Override
    public Bundle parseResponse(ApiResponse<VoidResult> apiResponse) {
        return null;
    }
}
