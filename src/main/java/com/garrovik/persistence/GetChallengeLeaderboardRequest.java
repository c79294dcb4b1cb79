/*
 * Fetches challenge leaderboard entries from a URL supplied by the caller, stores them as one
 * leaderboard record and returns it. The record's database id is derived from the URL, and
 * SAME_AS_CACHE is set when the new leaderboard equals the cached one passed in.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.ChallengeLeaderboard;
import com.garrovik.api.ApiResponse;
import com.garrovik.util.ClockProvider;

/*package*/ class GetChallengeLeaderboardRequest implements GatewayRequest<ChallengeLeaderboard.ChallengeLeaderboardEntry[]> {
    final Uri url;
    final ChallengeLeaderboard cachedLeaderboard;
    final SqliteGateway gateway;

    GetChallengeLeaderboardRequest(SqliteGateway gateway, Uri url, ChallengeLeaderboard cachedLeaderboard) {
        this.gateway = gateway;
        this.url = url;
        this.cachedLeaderboard = cachedLeaderboard;
    }

    @Override
    public ApiResponse<ChallengeLeaderboard.ChallengeLeaderboardEntry[]> buildRequest() {
        return gateway.apiClient.get(url, ChallengeLeaderboard.ChallengeLeaderboardEntry[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<ChallengeLeaderboard.ChallengeLeaderboardEntry[]> response) {
        ChallengeLeaderboard leaderboard = ChallengeLeaderboard.fromGsonData(response.getData());

        // store the leaderboard in db
        leaderboard.setDatabaseId(url.toString().hashCode());
        leaderboard.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(leaderboard);

        Bundle result = new Bundle();

        // Null-safe comparison: a null cached leaderboard leaves the flag unset. The flag is
        // stored with putBoolean.
        if(com.google.common.base.Objects.equal(cachedLeaderboard, leaderboard))
            result.putBoolean(Gateway.SAME_AS_CACHE, true);
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, leaderboard);
        return result;
    }
}
