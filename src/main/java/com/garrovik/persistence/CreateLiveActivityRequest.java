/*
 * Asks the server to start a live activity of a given type and hands back the id it returns.
 * buildRequest posts a small JSON body and parseResponse wraps the response data in a Bundle;
 * nothing is written to the local database.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.Activity;
import com.garrovik.data.IdStringOnly;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

/*package*/ class CreateLiveActivityRequest implements GatewayRequest<IdStringOnly> {
	final String activityType;
    final SqliteGateway gateway;

	CreateLiveActivityRequest(SqliteGateway gateway, String activityType) {
        this.gateway = gateway;
		this.activityType = activityType;
	}

    @Override
    public ApiResponse<IdStringOnly> buildRequest() {
        // The value from getRideOrRunApiIndex goes in without quotes, so activity_type is sent as
        // a bare JSON value, not a string.
        String json = String.format(" { \"activity_type\": %s}", Activity.getRideOrRunApiIndex(activityType));

        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("live").appendPath("activities");
        Uri url = uriBuilder.build();

        return gateway.apiClient.post(url, json, IdStringOnly.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<IdStringOnly> response) {
        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, response.getData());
        return result;
    }
}
