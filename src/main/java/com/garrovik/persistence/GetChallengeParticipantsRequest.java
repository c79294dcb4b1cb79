/*
 * Fetches the friends listed for one challenge, wraps them as a ChallengeParticipants record and
 * caches it. The response array goes through fromGsonData and gets this request's challenge id. It
 * is then compared with the cached record to set SAME_AS_CACHE, and only after that is it
 * timestamped and written through the gateway.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.Athlete;
import com.garrovik.data.ChallengeParticipants;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.ClockProvider;

/*package*/ class GetChallengeParticipantsRequest implements GatewayRequest<Athlete[]> {
    final ChallengeParticipants cachedParticipants;
    final int challengeId;
    final SqliteGateway gateway;

    GetChallengeParticipantsRequest(SqliteGateway gateway, int challengeId, ChallengeParticipants cachedParticipants) {
        this.gateway = gateway;
        this.challengeId = challengeId;
        this.cachedParticipants = cachedParticipants;
    }

    @Override
    public ApiResponse<Athlete[]> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("challenges").appendPath(String.valueOf(challengeId)).appendPath("friends");
        Uri url = uriBuilder.build();

        return gateway.apiClient.get(url, Athlete[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete[]> response) {
        ChallengeParticipants participants = ChallengeParticipants.fromGsonData(response.getData());
        // The challenge id is not read from the response; it comes from the constructor argument.
        participants.setChallengeId(challengeId);

        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, participants);
        // Checked before setUpdatedAt below, so the fresh timestamp is not yet on the object; a
        // null cache leaves the flag unset.
        if(cachedParticipants != null && cachedParticipants.equals(participants))
            result.putSerializable(Gateway.SAME_AS_CACHE, true);

        participants.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(participants);
        return result;
    }
}
