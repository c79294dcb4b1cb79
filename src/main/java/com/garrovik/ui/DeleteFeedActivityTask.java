/*
 * Deletes one feed activity as a background task. executeOperation sends a DELETE for the
 * activity's id to the activities endpoint. onSuccess then removes the activity through the app's
 * gateway and restarts the fragment's feed loader. The task keeps the fragment it was created from
 * and calls back into it for the app, the network manager and the loader.
 */
package com.garrovik.ui;

import android.net.Uri;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Activity;
import com.garrovik.run.R;

@Deprecated
class DeleteFeedActivityTask extends StravaAsyncTask {
    final ActivitiesListFragment fragment;
    private final Activity activity;

    DeleteFeedActivityTask(ActivitiesListFragment fragment, Activity activity) {
        super(fragment.getActivity(), true, true);
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    protected ApiResponse executeOperation() {
        ApiResponse response;
        // An id of 0 makes no network request, and a placeholder response is returned instead.
        if (activity.getActivityId() != 0) {
            // Builds the path activities/<id> under ApiUrls.baseUri(), such as activities/42 for
            // id 42.
            Uri uri = ApiUrls.baseUri().appendPath("activities")
                    .appendPath(Integer.toString(activity.getActivityId())).build();
            response = fragment.getStravaApp().getNetworkManager().delete(uri);
        } else {
            response = ApiResponse.placeholder();
        }
        return response;
    }

    @Override
    protected int getLoadingMessageId() {
        return R.string.feed_deleting_activity;
    }

    @Override
    protected void onSuccess(ApiResponse response) {
        // Removes the activity from the local repository first, then reloads the feed so the list
        // no longer shows it.
        fragment.getStravaApp().getGateway().deleteActivity(activity.getActivityId());
        fragment.restartFeedLoader();
    }
}
