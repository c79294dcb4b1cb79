/*
 * Fetches the athletes that one athlete follows from the friends endpoint, wraps them in a
 * Followings object tagged with that athlete id, and stores it through replaceGson. When a cached
 * Followings is supplied and equals the new one, the Bundle also gets SAME_AS_CACHE set to true.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Athlete;
import com.garrovik.data.Followings;
import com.garrovik.util.ClockProvider;

class FriendsRequest implements GatewayRequest<Athlete[]> {
    final SqliteGateway gateway;
    final int athleteId;
    /**
     * Last stored copy, or null when nothing is cached; null skips the SAME_AS_CACHE check.
     */
    final Followings cachedFollowings;

    FriendsRequest(SqliteGateway gateway, int athleteId, Followings cachedFollowings) {
        this.gateway = gateway;
        this.athleteId = athleteId;
        this.cachedFollowings = cachedFollowings;
    }

    @Override
    public ApiResponse<Athlete[]> buildRequest() {
        Uri uri = ApiUrls.baseUri().appendPath("athletes").appendPath(String.valueOf(athleteId)).appendPath("friends").build();
        return gateway.apiClient.get(uri, Athlete[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete[]> response) {
        final Followings fancy = Followings.fromGsonData(response.getData());
        // The athlete id is set before the cache comparison, and the timestamp only after it, once
        // equality has been decided.
        fancy.setAthleteId(athleteId);
        final Bundle data = new Bundle();
        data.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, fancy);

        if (cachedFollowings != null && cachedFollowings.equals(fancy)) {
            data.putSerializable(Gateway.SAME_AS_CACHE, true);
        }
        fancy.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(fancy);
        return data;
    }

}
