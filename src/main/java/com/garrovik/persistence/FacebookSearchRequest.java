/*
 * Runs a Facebook search against a URI built by the caller, stores the result keyed on that URI,
 * and returns it together with the query text.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.data.FacebookSearch;
import com.garrovik.util.ClockProvider;

class FacebookSearchRequest implements GatewayRequest<FacebookSearch> {
    final SqliteGateway gateway;
    final Uri uri;
    final String query;

    FacebookSearchRequest(SqliteGateway gateway, Uri uri, String query) {
        this.gateway = gateway;
        this.uri = uri;
        this.query = query;
    }

    @Override
    public ApiResponse<FacebookSearch> buildRequest() {
        return gateway.apiClient.get(uri, FacebookSearch.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<FacebookSearch> response) {
        final FacebookSearch search = response.getData();

        // The URI's hashCode is the database id, so the same URI always yields the same id.
        search.setDatabaseId(uri.hashCode());
        search.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(search);

        final Bundle data = new Bundle();
        data.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, search);
        data.putString("query", query);
        return data;
    }

}
