/*
 * Registers a view of a training video and returns the stream URL object the server sends back.
 * buildRequest posts device details and an optional start offset to the video's views path;
 * parseResponse only wraps the response data.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.garrovik.data.TrainingVideoStreamUrl;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class PostTrainingVideoViewRequest implements GatewayRequest<TrainingVideoStreamUrl> {
    final int videoId;
    final int startSeconds;
    final SqliteGateway gateway;

    PostTrainingVideoViewRequest(SqliteGateway gateway, int videoId, int startSeconds) {
        this.gateway = gateway;
        this.videoId = videoId;
        this.startSeconds = startSeconds;
    }

    @Override
    public ApiResponse<TrainingVideoStreamUrl> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("videos").appendPath(String.valueOf(videoId)).appendPath("views");
        Uri url = uriBuilder.build();

        JSONObject params = new JSONObject();
        try {
            params.put("model", Build.MODEL);
            // Build.VERSION.SDK is the platform API level as a string.
            params.put("version", Build.VERSION.SDK);
            params.put("os", "android");

            // The start offset is sent only when positive; 0 or a negative value leaves the field
            // out.
            if(startSeconds > 0) {
                params.put("start", startSeconds);
            }
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so buildRequest fails instead of posting a
            // partial body.
            throw new RuntimeException("GatewayImpl", e);
        }

        return gateway.apiClient.post(url, params, TrainingVideoStreamUrl.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<TrainingVideoStreamUrl> response) {
        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, response.getData());
        return result;
    }
}
