/*
 * Sends a DELETE to a challenge's athletes path and caches the challenge the server returns. The
 * cached relevant flag is kept, the time is stamped and the record is replaced in the database.
 * SAME_AS_CACHE is set when the result equals the cached copy.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.Challenge;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.ClockProvider;

/*package*/ class UpdateChallengeAthletesRequest implements GatewayRequest<Challenge> {
    final Challenge cachedChallenge;
    final int challengeId;
    final SqliteGateway gateway;

    UpdateChallengeAthletesRequest(SqliteGateway gateway, int challengeId, Challenge cachedChallenge) {
        this.gateway = gateway;
        this.challengeId = challengeId;
        this.cachedChallenge = cachedChallenge;
    }

    @Override
    public ApiResponse<Challenge> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("challenges").appendPath(String.valueOf(challengeId)).appendPath("athletes");
        Uri url = uriBuilder.build();

        return gateway.apiClient.delete(url, Challenge.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Challenge> response) {
        Challenge challenge = response.getData();

        // Copies the local relevant value so the stored record keeps it; a null cache leaves the
        // server's value.
        if(cachedChallenge != null)
            challenge.setRelevant(cachedChallenge.isRelevant());
        challenge.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(challenge);

        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, challenge);
        // Null-safe comparison of the already stamped object.
        if (com.google.common.base.Objects.equal(cachedChallenge, challenge))
            result.putSerializable(Gateway.SAME_AS_CACHE, true);
        return result;
    }
}
