/*
 * Replaces the locally known set of relevant challenges with the server's list. parseResponse
 * sorts the response with the caller's comparator and records whether it equals the cached array.
 * Then, in one database transaction, it clears every relevant flag and stores the new challenges
 * marked relevant and timestamped.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.Challenge;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.ClockProvider;

import java.util.Arrays;
import java.util.Comparator;

/*package*/ class SyncRelevantChallengesRequest implements GatewayRequest<Challenge[]> {
    final Challenge[] cachedChallenges;
    final SqliteGateway gateway;
    final Comparator comparator;

    SyncRelevantChallengesRequest(SqliteGateway gateway, Comparator comparator, Challenge[] cachedChallenges) {
        this.gateway = gateway;
        this.comparator = comparator;
        this.cachedChallenges = cachedChallenges;
    }

    @Override
    public ApiResponse<Challenge[]> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("challenges").appendPath("relevant");
        Uri url = uriBuilder.build();

        return gateway.apiClient.get(url, Challenge[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Challenge[]> response) {
        Challenge[] newChallenges = response.getData();
        // Sorts the response array in place; the ordered Arrays.equals below matches only if the
        // cached array is in the same order.
        Arrays.sort(newChallenges, comparator);

        Bundle result = new Bundle();
        // SAME_AS_CACHE is always present here, true or false.
        result.putSerializable(Gateway.SAME_AS_CACHE, Arrays.equals(cachedChallenges, newChallenges));
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, newChallenges);

        // saving to the cache
        long currentTime = ClockProvider.getClock().currentTimeMillis();
        try {
            gateway.db.beginTransaction();

            // reset all previously "relevant" challenges
            gateway.db.execSQL("UPDATE challenges SET relevant = 0");

            for (Challenge challenge : newChallenges) {
                challenge.setUpdatedAt(currentTime);
                challenge.setRelevant(true);
            }

            gateway.replaceAllGsons(newChallenges);

            gateway.db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; an exception
            // rolls back the reset too.
            gateway.db.endTransaction();
        }

        return result;
    }
}
