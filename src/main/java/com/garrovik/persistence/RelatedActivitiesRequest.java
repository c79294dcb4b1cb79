/*
 * Fetches the activities related to one activity, wraps them in RelatedActivities keyed by that
 * activity id, and stores them through replaceGson. When the caller passes a cached copy equal to
 * the new one, the Bundle also carries SAME_AS_CACHE set to true.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Activity;
import com.garrovik.data.RelatedActivities;
import com.garrovik.util.ClockProvider;

class RelatedActivitiesRequest implements GatewayRequest<Activity[]> {
    final SqliteGateway gateway;
    final int activityId;
    /**
     * Last stored copy, or null when nothing is cached; null skips the SAME_AS_CACHE check.
     */
    final RelatedActivities cachedActivities;

    RelatedActivitiesRequest(SqliteGateway gateway, int activityId, RelatedActivities cachedActivities) {
        this.gateway = gateway;
        this.activityId = activityId;
        this.cachedActivities = cachedActivities;
    }

    @Override
    public ApiResponse<Activity[]> buildRequest() {
        Uri uri = ApiUrls.baseUri()
                .appendPath("activities")
                .appendPath(String.valueOf(activityId))
                .appendPath("related")
                .build();
        return gateway.apiClient.get(uri, Activity[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Activity[]> response) {

        // get the new version
        final RelatedActivities activities = RelatedActivities.fromGsonData(response.getData());
        final Bundle data = new Bundle();
        data.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, activities);
        // The activity id is set before the comparison, so both copies carry the same owner id;
        // the update time is set only afterwards, once equality has been decided.
        activities.setActivityId(activityId);
        if (cachedActivities != null && cachedActivities.equals(activities)) {
            data.putSerializable(Gateway.SAME_AS_CACHE, true);
        }
        activities.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        // Saved even when it matches the cache, which refreshes the stored update time.
        gateway.replaceGson(activities);
        return data;
    }
}
