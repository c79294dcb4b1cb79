/*
 * Fetches the live leaderboard for one segment and returns it without touching the local database.
 * The Bundle carries the leaderboard under the default key and the requested segment id under
 * "segment_id".
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

/*package*/ class GetLiveSegmentLeaderboardRequest implements GatewayRequest<SegmentLeaderboard> {

	final int segmentId;
    final SqliteGateway gateway;

	GetLiveSegmentLeaderboardRequest(SqliteGateway gateway, int segmentId) {
        this.gateway = gateway;
		this.segmentId = segmentId;
	}

    @Override
    public ApiResponse<SegmentLeaderboard> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("live").appendPath("segments").appendPath(String.valueOf(segmentId)).appendPath("leaderboard");
        Uri url = uriBuilder.build();

        ApiResponse<SegmentLeaderboard> response = gateway.apiClient.get(url, SegmentLeaderboard.class);
        return response;
    }

    @Override
    public Bundle parseResponse(ApiResponse<SegmentLeaderboard> response) {
        SegmentLeaderboard leaderboard = response.getData();
        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, leaderboard);
        // The segment id is echoed back so whoever reads the Bundle can tell which segment the
        // leaderboard belongs to; the int is boxed to an Integer to be stored as a Serializable.
        result.putSerializable("segment_id", segmentId);

        return result;
    }
}
