/*
 * Runs a segment-explore query from a URI built by the caller. It returns the results together
 * with the run-or-cycle activity type the query was made for.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.data.RunOrCycleActivityType;
import com.garrovik.data.SegmentExploreArray;

class SegmentExploreRequest implements GatewayRequest<SegmentExploreArray> {
    final Uri uri;
    final SqliteGateway gateway;
    final RunOrCycleActivityType activityType;

    SegmentExploreRequest(SqliteGateway gateway, Uri uri, RunOrCycleActivityType activityType) {
        this.gateway = gateway;
        this.uri = uri;
        this.activityType = activityType;
    }

    @Override
    public ApiResponse<SegmentExploreArray> buildRequest() {
        return gateway.apiClient.get(uri, SegmentExploreArray.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<SegmentExploreArray> apiResponse) {
        final SegmentExploreArray array = apiResponse.getData();
        Bundle resultData = new Bundle();
        resultData.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, array);
        // The type is stored under the literal key "activity_type" rather than a Gateway constant,
        // so listeners must read it by that string. Nothing is cached.
        resultData.putSerializable("activity_type", activityType);
        return resultData;
    }
}
