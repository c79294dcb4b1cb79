package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.util.ClockProvider;

/**
 * Gets a segment leaderboard from the given uri and stores it in the local cache.
 * return: the leaderboard contained in the bundle passed to the result listener
 */
class SegmentLeaderboardRequest implements GatewayRequest<SegmentLeaderboard> {
    final SqliteGateway gateway;
    final Uri uri;


    SegmentLeaderboardRequest(SqliteGateway gateway, Uri uri) {
        this.gateway = gateway;
        this.uri = uri;
    }

    @Override
    public ApiResponse<SegmentLeaderboard> buildRequest() {
        return gateway.apiClient.get(uri, SegmentLeaderboard.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<SegmentLeaderboard> apiResponse) {
        // The database id is uri.hashCode(), so a repeated request for the same URI replaces its
        // earlier cache row. URIs that differ only in a query parameter get separate ids.
        final SegmentLeaderboard leaderboard = apiResponse.getData();
        leaderboard.setDatabaseId(uri.hashCode());
        leaderboard.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(leaderboard);

        // Set the leaderboard in the bundle served to result listeners
        Bundle resultData = new Bundle();
        resultData.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, leaderboard);

        return resultData;
    }
}
