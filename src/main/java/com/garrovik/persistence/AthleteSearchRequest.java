/*
 * Searches athletes by text, one page at a time, and returns the results without writing them to
 * the database.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Athlete;

class AthleteSearchRequest implements GatewayRequest<Athlete[]> {
    final SqliteGateway gateway;
    final String query;
    final int perPage;
    final int page;

    AthleteSearchRequest(SqliteGateway gateway, String query, int perPage, int page) {
        this.gateway = gateway;
        this.query = query;
        this.perPage = perPage;
        this.page = page;
    }

    @Override
    public ApiResponse<Athlete[]> buildRequest() {
        // appendQueryParameter escapes the query text; for example, query ann with 20 and 2 yields
        // athletes?query=ann&per_page=20&page=2.
        Uri uri = ApiUrls.baseUri().appendPath("athletes")
                .appendQueryParameter("query", query)
                .appendQueryParameter("per_page", String.valueOf(perPage))
                .appendQueryParameter("page", String.valueOf(page))
                .build();
        return gateway.apiClient.get(uri, Athlete[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete[]> response) {

        // Note that this is not saved to the DB.

        final Bundle data = new Bundle();
        data.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, response.getData());
        // The query is echoed back so the receiver can match the results to the search that
        // produced them.
        data.putString("query", query);
        return data;
    }

}
