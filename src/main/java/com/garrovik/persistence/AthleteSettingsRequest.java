/*
 * Posts the athlete's settings as JSON to the athlete endpoint. The athlete the server returns is
 * cached, stamped with the fetch time.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Athlete;
import com.garrovik.data.AthleteSettings;
import com.garrovik.util.ClockProvider;

class AthleteSettingsRequest implements GatewayRequest<Athlete> {
    final SqliteGateway gateway;
    final AthleteSettings settings;

    AthleteSettingsRequest(SqliteGateway gateway, AthleteSettings settings) {
        this.gateway = gateway;
        this.settings = settings;
    }

    @Override
    public ApiResponse<Athlete> buildRequest() {
        Uri uri = ApiUrls.baseUri().appendPath("athlete").build();
        // GsonUtil writes field names in lower case with underscores, so a field named someField
        // goes out as some_field.
        return gateway.apiClient.post(uri, GsonUtil.toJson(settings));
    }

    @Override
    public Bundle parseResponse(ApiResponse<Athlete> apiResponse) {
        // The athlete is parsed from the raw body with the same naming policy, not taken from
        // getData.
        Athlete gson = GsonUtil.fromJson(apiResponse.getBody(), Athlete.class);
        gson.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(gson);

        // Set the athlete's gson in the bundle so the result listener can set the result
        Bundle resultData = new Bundle();
        resultData.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, gson);
        return resultData;
    }
}
