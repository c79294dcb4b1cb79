/*
 * Fetches the streams named in Streams.REQUEST_STREAMS for one activity at low resolution, with
 * distance as the series type. It stamps them with the fetch time and activity id, replaces the
 * cached copy and returns them under the default bundle key.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.google.common.base.Joiner;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Streams;
import com.garrovik.util.ClockProvider;

/**
 * Gets the streams of an activity at low resolution and stores them in the local cache.
 */
class ActivityStreamsRequest implements GatewayRequest<Streams.Stream[]> {
    final SqliteGateway gateway;
    final int activityId;

    ActivityStreamsRequest(SqliteGateway gateway, int activityId) {
        this.gateway = gateway;
        this.activityId = activityId;
    }

    @Override
    public ApiResponse<Streams.Stream[]> buildRequest() {
        Uri uri = ApiUrls.baseUri().appendPath("activities").appendPath(String.valueOf(activityId)).appendPath("streams")
                .appendPath(Joiner.on(",").join(Streams.REQUEST_STREAMS))
                .appendQueryParameter("resolution", "low")
                .appendQueryParameter("series_type", "distance").build();
        return gateway.apiClient.get(uri, Streams.Stream[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Streams.Stream[]> apiResponse) {
        final Streams streams = Streams.fromGsonData(apiResponse.getData());
        streams.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        // Both fields are set before replaceGson, so the stored record and the bundled object
        // carry the same time and id.
        streams.setActivityId(activityId);
        gateway.replaceGson(streams);

        Bundle resultData = new Bundle();
        resultData.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, streams);
        return resultData;
    }
}
