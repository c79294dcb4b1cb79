/*
 * Sends a POST to a challenge's athletes path and treats the returned challenge as the new cached
 * copy. parseResponse keeps the locally known relevant flag, stamps the time, replaces the stored
 * record, then sets SAME_AS_CACHE when the result equals the cached challenge.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.Challenge;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.ClockProvider;

/*package*/ class GetChallengeAthletesRequest implements GatewayRequest<Challenge> {
    final Challenge cachedChallenge;
    final int challengeId;
    final SqliteGateway gateway;

    GetChallengeAthletesRequest(SqliteGateway gateway, int challengeId, Challenge cachedChallenge) {
        this.gateway = gateway;
        this.challengeId = challengeId;
        this.cachedChallenge = cachedChallenge;
    }

    @Override
    public ApiResponse<Challenge> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("challenges").appendPath(String.valueOf(challengeId)).appendPath("athletes");
        Uri url = uriBuilder.build();

        return gateway.apiClient.post(url, Challenge.class);
    }


    @Override
    public Bundle parseResponse(ApiResponse<Challenge> response) {
        Challenge challenge = response.getData();

        // The relevant flag comes from the cached copy, so storing the server's object keeps the
        // local value; with no cached copy the response's own value stands.
        if(cachedChallenge != null)
            challenge.setRelevant(cachedChallenge.isRelevant());
        challenge.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(challenge);

        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, challenge);
        // Guava's Objects.equal is null-safe, so a null cached challenge gives false; the object
        // compared already carries the copied flag and the new timestamp.
        if (com.google.common.base.Objects.equal(cachedChallenge, challenge))
            result.putSerializable(Gateway.SAME_AS_CACHE, true);
        return result;
    }
}
