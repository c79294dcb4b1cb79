/*
 * Rejects an athlete by sending a DELETE to that athlete's reject path, and returns the athlete
 * object from the response in a Bundle; nothing is cached.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.Athlete;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

/*package*/ class RejectAthleteRequest implements GatewayRequest<Athlete> {
    final Athlete athlete;
    final SqliteGateway gateway;

    RejectAthleteRequest(SqliteGateway gateway, Athlete athlete) {
        this.gateway = gateway;
        this.athlete = athlete;
    }

    @Override
    public ApiResponse<Athlete> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        // The athlete passed in must be non-null, since its id builds the path, e.g.
        // athletes/42/reject.
        uriBuilder.appendPath("athletes").appendPath(String.valueOf(athlete.getId())).appendPath("reject");
        Uri url = uriBuilder.build();

        return gateway.apiClient.delete(url, Athlete.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete> response) {
        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, response.getData());
        return result;
    }
}
