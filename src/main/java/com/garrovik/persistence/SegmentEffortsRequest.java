/*
 * Fetches one athlete's efforts on a segment as leaderboard entries and returns them under the
 * default bundle key without caching.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.SegmentLeaderboard;

/** Returns a page of user's efforts on a given segment */
class SegmentEffortsRequest implements GatewayRequest<SegmentLeaderboard.Entry[]> {
    final SqliteGateway gateway;
    final int segmentId;
    final int athleteId;
    /**
     * Holds either a real effort id or one of two markers, -1 or -2, handled in buildRequest.
     */
    final long effortId;
    final int count;

    SegmentEffortsRequest(SqliteGateway gateway, int segmentId, int athleteId, long effortId, int count) {
        this.gateway = gateway;
        this.segmentId = segmentId;
        this.athleteId = athleteId;
        this.effortId = effortId;
        this.count = count;
    }

    @Override
    public ApiResponse<SegmentLeaderboard.Entry[]> buildRequest() {
        Uri.Builder builder = ApiUrls.baseUri();
        builder.appendPath("segments").appendPath(String.valueOf(segmentId)).appendPath("athlete_efforts")
                .appendQueryParameter("athlete_id", String.valueOf(athleteId));

        // -1 asks for recent efforts, -2 for no particular effort
        if (effortId == -1L) {
            builder.appendQueryParameter("include_recent", String.valueOf(true));
        } else if (effortId != -2L) {
            builder.appendQueryParameter("include_effort", String.valueOf(effortId));
        }

        // count is always added last. Segment 7, athlete 3, effortId 12345 and count 10 give
        // segments/7/athlete_efforts?athlete_id=3&include_effort=12345&count=10; with -1
        // include_recent=true takes that place, and with -2 neither is sent.
        builder.appendQueryParameter("count", String.valueOf(count));

        Uri uri = builder.build();
        return gateway.apiClient.get(uri, SegmentLeaderboard.Entry[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<SegmentLeaderboard.Entry[]> apiResponse) {
        // The array is bundled unchanged and nothing is written to the cache.
        final SegmentLeaderboard.Entry[] entries = apiResponse.getData();

        Bundle resultData = new Bundle();
        resultData.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, entries);
        return resultData;
    }
}
