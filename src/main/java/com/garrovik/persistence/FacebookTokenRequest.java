/*
 * Posts a Facebook token as the JSON body {"token": …} to athlete/facebook. The reply carries no
 * data, and parseResponse always returns null.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookTokenRequest implements GatewayRequest<VoidResult> {
    final SqliteGateway gateway;
    final String token;

    FacebookTokenRequest(SqliteGateway gateway, String token) {
        this.gateway = gateway;
        this.token = token;
    }

    @Override
    public ApiResponse<VoidResult> buildRequest() {
        ApiResponse<VoidResult> noop;
        try {
            JSONObject postData = new JSONObject();
            postData.put("token", token);
            Uri uri = ApiUrls.baseUri().appendPath("athlete").appendPath("facebook").build();
            noop = gateway.apiClient.post(uri, postData);
        } catch (JSONException e) {
            noop = ApiResponse.placeholder();
            noop.setException(new Exception("Invalid JSON in Facebook Token"));
        }
        return noop;
    }

    @Override
    public Bundle parseResponse(ApiResponse<VoidResult> response) {
        return null;
    }
}
