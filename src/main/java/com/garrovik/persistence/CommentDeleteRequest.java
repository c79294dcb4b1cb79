/*
 * Deletes one comment on an activity with a DELETE to
 * activities/{activityId}/comments/{commentId}; nothing is parsed or cached.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

class CommentDeleteRequest implements GatewayRequest<VoidResult> {
    final SqliteGateway gateway;
    final int activityId;
    final int commentId;

    CommentDeleteRequest(SqliteGateway gateway, int activityId, int commentId) {
        this.gateway = gateway;
        this.activityId = activityId;
        this.commentId = commentId;
    }

    @Override
    public ApiResponse<VoidResult> buildRequest() {
        Uri uri = ApiUrls.baseUri().appendPath("activities").appendPath(String.valueOf(activityId))
                .appendPath("comments").appendPath(String.valueOf(commentId)).build();
        return gateway.apiClient.delete(uri);
    }

    @Override
    public Bundle parseResponse(ApiResponse<VoidResult> apiResponse) {
        // Returning null means SUCCESS reaches listeners with null data, and the cached comments
        // stay as they were.
        return null;
    }
}
