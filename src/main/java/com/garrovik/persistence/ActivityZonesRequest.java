/*
 * Fetches an activity's zones with version=2 in the query and stamps them with the fetch time and
 * activity id. It replaces the cached zones and hands them to listeners under the default bundle
 * key.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Zones;
import com.garrovik.util.ClockProvider;

/**
 * Gets the zones of an activity and stores them in the local cache.
 */
class ActivityZonesRequest implements GatewayRequest<Zones.Zone[]> {
    final SqliteGateway gateway;
    final int activityId;

    ActivityZonesRequest(SqliteGateway gateway, int activityId) {
        this.gateway = gateway;
        this.activityId = activityId;
    }

    @Override
    public ApiResponse<Zones.Zone[]> buildRequest() {
        Uri uri = ApiUrls.baseUri().appendPath("activities").appendPath(String.valueOf(activityId)).appendPath("zones")
                .appendQueryParameter("version", "2").build();
        return gateway.apiClient.get(uri, Zones.Zone[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Zones.Zone[]> apiResponse) {
        final Zones zones = Zones.fromGsonData(apiResponse.getData());
        // The same object is saved and then bundled, so listeners see exactly the timestamp and id
        // that were stored.
        zones.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        zones.setActivityId(activityId);
        gateway.replaceGson(zones);

        Bundle resultData = new Bundle();
        resultData.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, zones);
        return resultData;
    }
}
