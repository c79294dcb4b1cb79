/*
 * Fetches an athlete profile, stamps it with the current time and stores it through replaceGson.
 * When the profile belongs to the signed-in user, it is also pushed into saved preferences, the
 * in-memory user settings and analytics. The athlete is then returned in a Bundle.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Athlete;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;

class AthleteRequest implements GatewayRequest<Athlete> {
    final SqliteGateway gateway;
    final int athleteId;

    AthleteRequest(SqliteGateway gateway, int athleteId) {
        this.gateway = gateway;
        this.athleteId = athleteId;
    }

    @Override
    public ApiResponse<Athlete> buildRequest() {
        Uri uri;
        // An id of 0 or more targets athletes/{id}; any negative id uses the singular athlete
        // path, but only -1 is treated as the signed-in user below.
        if (athleteId > -1) {
            uri = ApiUrls.baseUri().appendPath("athletes").appendPath(String.valueOf(athleteId)).build();
        } else {
            uri = ApiUrls.baseUri().appendPath("athlete").build();
        }
        return gateway.apiClient.get(uri, Athlete.class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete> response) {
        final Athlete athlete = response.getData();
        // Set before saving, so the stored copy records when it was last refreshed.
        athlete.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        AppLog.verbose("GatewayImpl", "Updating database with athlete " + athlete.getId());
        gateway.replaceGson(athlete);
        // Save the authed athlete in the app context
        if (athleteId == -1 || athleteId == gateway.application.getUser().getAthleteId()) {
            StravaPreference.saveServerValues(athlete);

            // update our current settings to be the server values
            gateway.application.getUser().updateSettingsFrom(athlete);
            AnalyticsManager.setAthlete(athlete);
        }
        Bundle data = new Bundle();
        data.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, athlete);
        return data;
    }

}
