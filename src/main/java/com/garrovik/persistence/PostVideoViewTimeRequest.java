/*
 * Reports how many seconds of a video view were watched, by a PUT to the path for that video and
 * view id. The body holds only seconds_viewed, and parseResponse returns null because there is
 * nothing to hand back.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class PostVideoViewTimeRequest implements GatewayRequest<VoidResult> {
    final int videoId;
    final int viewId;
    final long secondsViewed;
    final SqliteGateway gateway;

    PostVideoViewTimeRequest(SqliteGateway gateway, int videoId, int viewId, long secondsViewed) {
        this.gateway = gateway;
        this.videoId = videoId;
        this.viewId = viewId;
        this.secondsViewed = secondsViewed;
    }

    @Override
    public ApiResponse<VoidResult> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        // Both ids go into the path: video 12 and view 3 give videos/12/views/3.
        uriBuilder.appendPath("videos").appendPath(String.valueOf(videoId)).appendPath("views").appendPath(String.valueOf(viewId));
        Uri url = uriBuilder.build();

        JSONObject params = new JSONObject();
        try {
            params.put("seconds_viewed", secondsViewed);
        } catch (JSONException e) {
            throw new RuntimeException("GatewayImpl", e);
        }

        return gateway.apiClient.put(url, params);
    }

    @Override
    public Bundle parseResponse(ApiResponse<VoidResult> response) {
        return null;
    }
}
