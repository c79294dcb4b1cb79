/*
 * Fetches the athletes who gave kudos on an activity, caches them as a Kudos record and syncs the
 * cached activity's kudos count and has-kudoed flag. The bundle holds the kudos under the default
 * key, with SAME_AS_CACHE set when they equal the kudos the caller passed in.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Activity;
import com.garrovik.data.Athlete;
import com.garrovik.util.ClockProvider;

class ActivityKudosRequest implements GatewayRequest<Athlete[]> {
    final SqliteGateway gateway;
    final int activityId;
    final com.garrovik.data.Kudos cachedKudos;

    ActivityKudosRequest(SqliteGateway gateway, int activityId, com.garrovik.data.Kudos kudos) {
        this.gateway = gateway;
        this.activityId = activityId;
        this.cachedKudos = kudos;
    }

    @Override
    public ApiResponse<Athlete[]> buildRequest() {
        Uri uri = ApiUrls.baseUri().appendPath("activities").appendPath(String.valueOf(activityId))
                .appendPath("kudos").build();
        return gateway.apiClient.get(uri, Athlete[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete[]> apiResponse) {
        final com.garrovik.data.Kudos kudos = com.garrovik.data.Kudos.fromGsonData(apiResponse.getData());
        kudos.setActivityId(activityId);

        final Bundle resultBundle = new Bundle();
        resultBundle.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, kudos);
        if (cachedKudos != null && cachedKudos.equals(kudos)) resultBundle.putSerializable(Gateway.SAME_AS_CACHE, true);

        kudos.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(kudos);

        // Update kudos count
        Activity activity = gateway.getActivity(activityId);
        if (activity != null) {
            int kudoCount = kudos.getKudos() != null ? kudos.getKudos().length : 0;
            // The current user's athlete id is looked up in the fetched list, so the flag reflects
            // the server's list at fetch time.
            boolean hasKudoed = gateway.containsAthlete(kudos.getKudos(), gateway.application.getUser().getAthleteId());
            // Either change triggers a save. With 5 stored and 5 fetched but the user now in the
            // list, the count stays 5, the flag becomes true and the activity is rewritten.
            if (kudoCount != activity.getKudosCount() || hasKudoed != activity.hasKudoed()) {
                activity.setKudosCount(kudoCount);
                activity.setHasKudoed(hasKudoed);
                gateway.replaceGson(activity);
            }
        }
        return resultBundle;
    }
}
