/*
 * A deprecated task that removes one unsynced activity, by guid, from the local gateway and then
 * redraws the owning fragment's list.
 */
package com.garrovik.ui;

import com.garrovik.api.ApiResponse;
import com.garrovik.run.R;

@Deprecated
class DeleteActivityTask extends StravaAsyncTask {
    final UnsyncedActivitiesFragment fragment;
    private final String guid;

    DeleteActivityTask(UnsyncedActivitiesFragment fragment, String guid) {
        super(fragment.getActivity(), true, true);
        this.fragment = fragment;
        this.guid = guid;
    }

    protected ApiResponse executeOperation() {
        return ApiResponse.placeholder();
    }

    protected int getLoadingMessageId() {
        return R.string.feed_deleting_activity;
    }

    /**
     * Runs only after the operation reports success. The local delete comes before refreshView so
     * that the refreshed list no longer holds the activity.
     */
    protected void onSuccess(ApiResponse result) {
        fragment.getStravaApp().getGateway().deleteUnsyncedActivity(guid);
        fragment.refreshView();
    }
}
