/*
 * Sends the athlete's profile to the server and refreshes the local copies from the reply.
 * buildRequest picks the call by whether an avatar bitmap was given. parseResponse parses the
 * body, updates analytics, stamps and stores the athlete, and saves the server values to
 * preferences.
 */
package com.garrovik.persistence;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.data.Athlete;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.ClockProvider;

/*package*/ class UpdateAthleteProfileRequest implements GatewayRequest<Athlete> {
    final Athlete athlete;
    final Bitmap avatar;
    final SqliteGateway gateway;

    UpdateAthleteProfileRequest(SqliteGateway gateway, Bitmap avatar, Athlete athlete) {
        this.gateway = gateway;
        this.avatar = avatar;
        this.athlete = athlete;
    }

    @Override
    public ApiResponse<Athlete> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("athlete");
        Uri url = uriBuilder.build();

        ApiResponse response;
        // Without an avatar the athlete's JSON goes by POST; with one, the athlete and the bitmap
        // go together as a Pair in a PUT.
        if (avatar == null) {
            response = gateway.apiClient.post(url, athlete.toJson());
        } else {
            Pair<Athlete, Bitmap> data = Pair.create(athlete, avatar);
            response = gateway.apiClient.put(url, data);
        }

        return response;
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete> response) {
        // The athlete is parsed from the raw response body with GsonUtil instead of being taken
        // from getData.
        Athlete athlete = GsonUtil.fromJson(response.getBody(), Athlete.class);
        AnalyticsManager.setAthlete(athlete);
        athlete.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(athlete);
        StravaPreference.saveServerValues(athlete);
        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, athlete);
        return result;
    }
}
