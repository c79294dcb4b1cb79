/*
 * Fetches the full training video list, returns it and rewrites the cached list. The new array is
 * compared with the cached array to set SAME_AS_CACHE. Then every video gets the same update time,
 * and all of them are stored in one replaceAllGsons call.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.TrainingVideo;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.ClockProvider;

import java.util.Arrays;

/*package*/ class GetTrainingVideosRequest implements GatewayRequest<TrainingVideo[]> {
    final SqliteGateway gateway;
    final TrainingVideo[] cachedVideos;

    GetTrainingVideosRequest(SqliteGateway gateway, TrainingVideo[] cachedVideos) {
        this.gateway = gateway;
        this.cachedVideos = cachedVideos;
    }

    @Override
    public ApiResponse<TrainingVideo[]> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("videos");
        Uri url = uriBuilder.build();

        return gateway.apiClient.get(url, TrainingVideo[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<TrainingVideo[]> response) {
        Bundle result = new Bundle();
        TrainingVideo[] videos = response.getData();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, videos);

        // Arrays.equals compares element by element in order, so the same videos in a different
        // order count as different; two null arrays count as equal.
        if (Arrays.equals(cachedVideos, videos))
            result.putSerializable(Gateway.SAME_AS_CACHE, true);

        // saving to the cache
        long currentTime = ClockProvider.getClock().currentTimeMillis();
        for (TrainingVideo video : videos)
            video.setUpdatedAt(currentTime);
        gateway.replaceAllGsons(videos);

        return result;
    }
}
