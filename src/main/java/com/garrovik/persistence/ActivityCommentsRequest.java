/*
 * Fetches an activity's comments with markdown=true, stores them in the local cache and keeps the
 * cached activity's comment count in step. parseResponse bundles the comments under the default
 * key and flags SAME_AS_CACHE when they equal the comments the caller already held. It then saves
 * the comments and, only if needed, the activity.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Activity;
import com.garrovik.data.Comment;
import com.garrovik.data.Comments;
import com.garrovik.util.ClockProvider;

class ActivityCommentsRequest implements GatewayRequest<Comment[]> {
    final SqliteGateway gateway;
    final int activityId;
    final Comments cachedComments;

    ActivityCommentsRequest(SqliteGateway gateway, int activityId, Comments cachedComments) {
        this.gateway = gateway;
        this.activityId = activityId;
        this.cachedComments = cachedComments;
    }

    @Override
    public ApiResponse<Comment[]> buildRequest() {
        Uri uri = ApiUrls.baseUri().appendPath("activities").appendPath(String.valueOf(activityId))
                .appendPath("comments").appendQueryParameter("markdown", "true").build();
        return gateway.apiClient.get(uri, Comment[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Comment[]> apiResponse) {
        final Comments comments = Comments.fromGsonData(apiResponse.getData());
        comments.setActivityId(activityId);

        final Bundle resultBundle = new Bundle();
        resultBundle.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, comments);
        // Only true is ever put here; GatewayResultHandler reads a missing key as false, which is
        // also what a null cachedComments produces.
        if (cachedComments != null && cachedComments.equals(comments)) resultBundle.putSerializable(Gateway.SAME_AS_CACHE, true);

        comments.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(comments);

        // Update comment count
        Activity activity = gateway.getActivity(activityId);
        if (activity != null) {
            // A null array counts as zero comments. The activity is saved again only when its
            // count changed: stored 2 and fetched 3 gives 3 and one save, while stored 3 and
            // fetched 3 writes nothing.
            int commentCount = comments.getComments() != null ? comments.getComments().length : 0;
            if (commentCount != activity.getCommentCount()) {
                activity.setCommentCount(commentCount);
                gateway.replaceGson(activity);
            }
        }
        return resultBundle;
    }
}
