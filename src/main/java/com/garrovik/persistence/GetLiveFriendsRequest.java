/*
 * Fetches the friends who are currently live and passes the array straight back in a Bundle.
 * Nothing is compared or stored locally, and the gateway is used only for its API client.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.LiveAthlete;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

/*package*/ class GetLiveFriendsRequest implements GatewayRequest<LiveAthlete[]> {
    final SqliteGateway gateway;

    GetLiveFriendsRequest(SqliteGateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public ApiResponse<LiveAthlete[]> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("live").appendPath("athletes").appendPath("friends");
        Uri url = uriBuilder.build();

        ApiResponse<LiveAthlete[]> response = gateway.apiClient.get(url, LiveAthlete[].class);
        return response;
    }

    @Override
    public Bundle parseResponse(ApiResponse<LiveAthlete[]> response) {
        // Whatever getData returns, including null, goes under the default key unchanged.
        LiveAthlete[] liveAthletes = response.getData();
        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, liveAthletes);
        return result;
    }
}
