/*
 * Updates the sharing status of a live activity with a PUT to its status path. When sharing is on,
 * the body also carries elapsed time, the current time, distance and the activity type index; when
 * it is off the body holds only the shared flag. parseResponse returns null.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.Activity;
import com.garrovik.data.LiveActivity;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.ClockProvider;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class UpdateLiveStatusRequest implements GatewayRequest<VoidResult> {
    final String activityType;
    final boolean shared;
    final long elapsedMillis;
    final double distance;
    final LiveActivity liveActivity;
    final SqliteGateway gateway;

    UpdateLiveStatusRequest(SqliteGateway gateway, boolean shared, long elapsedMillis, double distance, String activityType, LiveActivity liveActivity) {
        this.gateway = gateway;
        this.shared = shared;
        this.elapsedMillis = elapsedMillis;
        this.distance = distance;
        this.activityType = activityType;
        this.liveActivity = liveActivity;
    }

    @Override
    public ApiResponse<VoidResult> buildRequest() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("shared", shared);
            if(shared) {
                // Integer division drops the fraction: 65,999 ms becomes 65 seconds.
                jo.put("elapsed_time", elapsedMillis/1000);
                // The current time is sent in whole seconds since the epoch, also truncated.
                jo.put("updated_at", ClockProvider.getClock().currentTimeMillis()/1000);
                jo.put("distance", distance);
                jo.put("activity_type", Activity.getRideOrRunApiIndex(activityType));
            }

            Uri.Builder uriBuilder = ApiUrls.baseUri();
            // liveActivity must be non-null, because its live id is a path segment.
            uriBuilder.appendPath("live").appendPath("activities").appendPath(liveActivity.getLiveId()).appendPath("status");
            Uri url = uriBuilder.build();

            return gateway.apiClient.put(url, jo);
        } catch (JSONException e) {
            // A JSONException becomes an unchecked exception, so no PUT is sent.
            throw new RuntimeException("GatewayImpl", e);
        }
    }

    @Override
    public Bundle parseResponse(ApiResponse<VoidResult> response) {
        return null;
    }
}
