/*
 * Fetches one training video by id, returns it and caches it. parseResponse compares the fresh
 * video with the cached one passed in, then stamps the update time and replaces the stored copy.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.TrainingVideo;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.ClockProvider;

/*package*/ class GetTrainingVideoRequest implements GatewayRequest<TrainingVideo> {
    final SqliteGateway gateway;
    final TrainingVideo cachedVideo;
    final int videoId;

    GetTrainingVideoRequest(SqliteGateway gateway, int videoId, TrainingVideo cachedVideo) {
        this.gateway = gateway;
        this.videoId = videoId;
        this.cachedVideo = cachedVideo;
    }

    @Override
    public ApiResponse<TrainingVideo> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("videos").appendPath(String.valueOf(videoId));
        Uri url = uriBuilder.build();

        return gateway.apiClient.get(url, TrainingVideo.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<TrainingVideo> response) {
        TrainingVideo video = response.getData();
        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, video);

        // The check runs before the timestamp is set below; a null cached video never sets
        // SAME_AS_CACHE. The response data must be non-null, since setUpdatedAt is called on it.
        if (cachedVideo != null && cachedVideo.equals(video))
            result.putSerializable(Gateway.SAME_AS_CACHE, true);

        video.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(video);
        return result;
    }
}
