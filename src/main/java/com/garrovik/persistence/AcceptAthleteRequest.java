/*
 * Accepts an athlete through the API with a PUT to athletes/{id}/accept that has no body, then
 * returns the Athlete from the server's reply in a Bundle under the gateway's default key. Unlike
 * most other requests here, nothing is written to the local database.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Athlete;

class AcceptAthleteRequest implements GatewayRequest<Athlete> {
    final SqliteGateway gateway;
    final Athlete athlete;

    AcceptAthleteRequest(SqliteGateway gateway, Athlete athlete) {
        this.gateway = gateway;
        this.athlete = athlete;
    }

    @Override
    public ApiResponse<Athlete> buildRequest() {
        final Uri url = ApiUrls.baseUri().appendPath("athletes").appendPath(String.valueOf(athlete.getId())).appendPath("accept").build();
        return gateway.apiClient.put(url, (String) null, Athlete.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete> response) {
        final Bundle data = new Bundle();
        data.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, response.getData());
        return data;
    }

}
