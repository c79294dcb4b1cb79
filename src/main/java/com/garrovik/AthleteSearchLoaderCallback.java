/*
 * Gateway listener for the Facebook token upload; on success it starts the intent that the
 * activity builds for the Facebook friends search.
 */
package com.garrovik;

import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.VoidResult;
import com.garrovik.ui.DialogPanel;

/**
 * Opens the Facebook friends search once the server has the athlete's Facebook token.
 */
class AthleteSearchLoaderCallback extends DialogGatewayListener<VoidResult> {
    final AthleteSearchActivity activity;

    AthleteSearchLoaderCallback(AthleteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(VoidResult result, boolean cacheUpToDate) {
        // The result has no content and the cache flag is ignored; arriving here means the request
        // succeeded.
        activity.startActivity(activity.createFacebookSearchIntent());
    }

    @Override
    protected DialogPanel getDialogPanel() {
        // Errors from the request show in the search activity's dialog panel.
        return activity.dialogPanel;
    }
}
