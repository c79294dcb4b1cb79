/*
 * Fetches the signed-in user's Facebook contacts, wraps them in a FacebookAthletes tagged with the
 * user's athlete id, and stores that through replaceGson. When a cached copy is supplied and
 * equals the new one, the Bundle also carries SAME_AS_CACHE set to true.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Athlete;
import com.garrovik.data.FacebookAthletes;
import com.garrovik.util.ClockProvider;

class FacebookContactsRequest implements GatewayRequest<Athlete[]> {
    final SqliteGateway gateway;
    final FacebookAthletes cachedContacts;

    FacebookContactsRequest(SqliteGateway gateway, FacebookAthletes cachedContacts) {
        this.gateway = gateway;
        this.cachedContacts = cachedContacts;
    }

    @Override
    public ApiResponse<Athlete[]> buildRequest() {
        Uri uri = ApiUrls.baseUri().appendPath("athlete").appendPath("facebook-contacts").build();
        return gateway.apiClient.get(uri, Athlete[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete[]> response) {
        final FacebookAthletes fancy = FacebookAthletes.fromGsonData(response.getData());
        fancy.setAthleteId(gateway.application.getUser().getAthleteId());
        final Bundle data = new Bundle();
        data.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, fancy);

        // The comparison runs before setUpdatedAt, so the fresh timestamp is not yet on the new
        // object when equals runs.
        if (cachedContacts != null && cachedContacts.equals(fancy)) {
            data.putSerializable(Gateway.SAME_AS_CACHE, true);
        }
        fancy.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(fancy);
        return data;
    }

}
