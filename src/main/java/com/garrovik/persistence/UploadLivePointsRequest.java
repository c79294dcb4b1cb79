/*
 * Uploads the next batch of recorded points of a live activity. buildRequest reads up to maxPoints
 * waypoints from the repository, starting at the last uploaded index, encodes them as a JSON
 * stream and PUTs it to the activity's live path. With no points it makes no network call and
 * returns a placeholder response. parseResponse wraps the LiveResult in a Bundle.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.LiveActivity;
import com.garrovik.data.LiveResult;
import com.garrovik.data.Waypoint;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.AppLog;

import java.util.List;

/*package*/ class UploadLivePointsRequest implements GatewayRequest<LiveResult> {
    final int maxPoints;
	final LiveActivity liveActivity;
    final SqliteGateway gateway;

	UploadLivePointsRequest(SqliteGateway gateway, LiveActivity liveActivity, int maxPoints) {
        this.gateway = gateway;
        this.liveActivity = liveActivity;
		this.maxPoints = maxPoints;
	}

    @Override
    public ApiResponse<LiveResult> buildRequest() {
        int lastIndexFound = liveActivity.getLastIndexUploaded().get();

        final StringBuffer bb = new StringBuffer();
        // The batch starts at the stored last-uploaded index and holds at most maxPoints
        // waypoints.
        List<Waypoint> waypoints = gateway.application.getRepository().getLivePointsFromIndex(liveActivity.getActivityGuid(), lastIndexFound, maxPoints);
        for(Waypoint p : waypoints) {
            bb.append("[");
            bb.append(p.getLatitude());
            bb.append(",");
            bb.append(p.getLongitude());
            bb.append(",");
            // Dividing by a double turns milliseconds into fractional seconds: 1500 becomes 1.5.
            bb.append(p.getTimestamp() / 1000.0);
            bb.append(",");
            bb.append(p.getHorizontalAccuracy());
            bb.append("],");
        }


        ApiResponse<LiveResult> response;

        if (bb.length() > 0) {
            // Every point ends with "],", so the final comma is dropped: two points give
            // [..],[..].
            bb.deleteCharAt(bb.length() - 1);

            // A non-empty buffer implies at least one waypoint, so this last element exists; its
            // position is sent as index_upload.
            Waypoint lastPoint = waypoints.get(waypoints.size()-1);

            String json = String.format("{\"stream\":[%s], \"index_upload\": %s, \"index_processed\": %s}", bb.toString(), lastPoint.getPos(), liveActivity.getLastIndexProcessed());
            Uri.Builder uriBuilder = ApiUrls.baseUri();
            uriBuilder.appendPath("live").appendPath("activities").appendPath(liveActivity.getLiveId());
            Uri url = uriBuilder.build();

            response = gateway.apiClient.put(url, json, LiveResult.class);
        } else {
            AppLog.debug("GatewayImpl", "putLiveActivityUpdate(): EMPTY");
            // The placeholder's LiveResult is built from the unchanged index, so parseResponse
            // works the same whether or not anything was sent.
            response = ApiResponse.<LiveResult>placeholder();
            response.setData(new LiveResult(lastIndexFound));
        }

        return response;
    }

    @Override
    public Bundle parseResponse(ApiResponse<LiveResult> response) {
        LiveResult liveResult = response.getData();
        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, liveResult);
        return result;
    }
}
