/*
 * Posts a new comment on an activity as a JSON body holding a single "text" field; the reply is
 * not parsed and nothing is cached.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

class CommentPostRequest implements GatewayRequest<VoidResult> {
    final SqliteGateway gateway;
    final int activityId;
    final String text;

    CommentPostRequest(SqliteGateway gateway, int activityId, String text) {
        this.gateway = gateway;
        this.activityId = activityId;
        this.text = text;
    }

    @Override
    public ApiResponse<VoidResult> buildRequest() {
        ApiResponse<VoidResult> response;
        try {
            Uri uri = ApiUrls.baseUri().appendPath("activities").appendPath(String.valueOf(activityId))
                    .appendPath("comments").build();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", text);
            response = gateway.apiClient.post(uri, jsonObject);
        } catch (JSONException e) {
            response = ApiResponse.placeholder();
            response.setException(new Exception("Invalid JSON in Comment"));
        }
        return response;
    }

    @Override
    public Bundle parseResponse(ApiResponse<VoidResult> apiResponse) {
        // With no bundle, listeners see SUCCESS with null data.
        return null;
    }
}
