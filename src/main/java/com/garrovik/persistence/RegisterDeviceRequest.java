/*
 * Registers a push token for this device, along with the notification kinds the user has enabled.
 * buildRequest reads five push preferences, joins the enabled ones into a comma-separated string
 * and posts it with the token to the athlete's devices path. parseResponse returns null, so no
 * result Bundle is produced.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.google.common.collect.Lists;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.AppLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class RegisterDeviceRequest implements GatewayRequest<VoidResult> {
    final SqliteGateway gateway;
    final String token;

    RegisterDeviceRequest(SqliteGateway gateway, String token) {
        this.gateway = gateway;
        this.token = token;
    }

    @Override
    public ApiResponse<VoidResult> buildRequest() {
        // Each enabled preference adds one fixed name, in the order checked below.
        List<String> permissions = Lists.newArrayList();
        if (StravaPreference.isPushEnabled(StravaPreference.NOTIFY_FOR_NEW_FOLLOWERS)) {
            permissions.add("follower");
        }
        if (StravaPreference.isPushEnabled(StravaPreference.NOTIFY_NEW_KUDOS)) {
            permissions.add("kudos");
        }
        if (StravaPreference.isPushEnabled(StravaPreference.NOTIFY_KOM_LOST)) {
            permissions.add("lost_kom");
        }
        if (StravaPreference.isPushEnabled(StravaPreference.NOTIFY_NEW_COMMENTS)) {
            permissions.add("comment");
        }
        if (StravaPreference.isPushEnabled(StravaPreference.NOTIFY_FRIEND_JOINED)) {
            permissions.add("friend_joined");
        }

        // Joins with commas and no trailing comma: follower and kudos enabled give
        // "follower,kudos", a single enabled kind gives just its name, and none gives an empty
        // string.
        String permissionString = "";
        for(int i=0; i<permissions.size(); i++) {
            permissionString += permissions.get(i);
            if(i < permissions.size()-1) {
                permissionString += ",";
            }
        }

        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("permissions", permissionString);
        } catch(JSONException e) {
            // The exception is logged rather than thrown, so execution continues to the POST with
            // params as far as they were built.
            AppLog.error("GatewayImpl", "Exception creating device registration json", e);
        }

        Uri.Builder urlBuilder = ApiUrls.baseUri();
        urlBuilder.appendPath("athlete").appendPath("devices");
        Uri url = urlBuilder.build();

        return gateway.apiClient.post(url, params);
    }

    @Override
    public Bundle parseResponse(ApiResponse<VoidResult> response) {
        return null;
    }
}
