/*
 * Fetches one challenge by id with a GET, caches it and reports whether it matches the cached
 * copy. The cached relevant flag is carried onto the server's object, the update time is stamped
 * and the record is replaced in the database. The result, plus an optional SAME_AS_CACHE flag,
 * goes into the Bundle.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.Challenge;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.ClockProvider;

/*package*/ class GetChallengeRequest implements GatewayRequest<Challenge> {
    final Challenge cachedChallenge;
    final int challengeId;
    final SqliteGateway gateway;

    GetChallengeRequest(SqliteGateway gateway, int challengeId, Challenge cachedChallenge) {
        this.gateway = gateway;
        this.challengeId = challengeId;
        this.cachedChallenge = cachedChallenge;
    }

    @Override
    public ApiResponse<Challenge> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("challenges").appendPath(String.valueOf(challengeId));
        Uri url = uriBuilder.build();

        return gateway.apiClient.get(url, Challenge.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Challenge> response) {
        Challenge challenge = response.getData();

        // Keeps the local relevant value; without a cached challenge the server's value stands.
        if(cachedChallenge != null)
            challenge.setRelevant(cachedChallenge.isRelevant());
        challenge.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(challenge);

        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, challenge);
        // Null-safe; compares the object after the flag copy and the timestamp.
        if (com.google.common.base.Objects.equal(cachedChallenge, challenge))
            result.putSerializable(Gateway.SAME_AS_CACHE, true);
        return result;
    }
}
