package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Segment;
import com.garrovik.util.ClockProvider;

/** Sends a request to retrieve segment detail information from the server. */
class SegmentRequest implements GatewayRequest<Segment> {
    final SqliteGateway gateway;
    final int segmentId;

    /** Constructor, pass segmentId of segment to request */
    SegmentRequest(SqliteGateway gateway, int segmentId) {
        this.gateway = gateway;
        this.segmentId = segmentId;
    }

    @Override
    public ApiResponse<Segment> buildRequest() {
        Uri uri = ApiUrls.baseUri().appendPath("segments").appendPath(String.valueOf(segmentId)).build();
        return gateway.apiClient.get(uri, Segment.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Segment> apiResponse) {
        final Segment segment = apiResponse.getData();
        segment.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(segment);

        // Set the segment in the bundle served to result listeners
        Bundle resultData = new Bundle();
        resultData.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, segment);

        return resultData;
    }
}
