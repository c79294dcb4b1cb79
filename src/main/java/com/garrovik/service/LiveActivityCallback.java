package com.garrovik.service;

import android.os.Bundle;

import com.garrovik.data.IdStringOnly;
import com.garrovik.persistence.GatewayResultHandler;
import com.garrovik.util.AppLog;

/**
 * Handles the live activity POST. On success it stores the server ID and restarts the event log;
 * on failure it retries with backoff.
 */
class LiveActivityCallback extends GatewayResultHandler<IdStringOnly> {
    final LiveManager manager;

    LiveActivityCallback(LiveManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDataWithCacheFlag(IdStringOnly result, boolean isCachedResult) {
        // reset the data lost flag
        LiveManager.dataLost.set(false);

        // stop() may have cleared liveActivity before the reply arrived.
        if (manager.liveActivity != null) {
            // set the current live ID
            manager.liveActivity.setLiveId(result.getId());
        }

        // clean up events
        manager.repository.deleteLiveEvents();

        // send event to UI
        manager.startLiveActivity();
    }

    @Override
    protected void onError(final Bundle data) {
        final LiveActivityRetryTask retry = new LiveActivityRetryTask(this);
        // upload activity failed, set a retry
        if (manager.activityRetryInterval == 0) {
            // got the first error, try again in 1 second
            manager.activityRetryInterval = 1000;
        } else {
            // got another error, increment retry interval with exponential backoff, max interval 5 minutes
            manager.activityRetryInterval = manager.activityRetryInterval * 2 < 300000 ? manager.activityRetryInterval * 2 : 300000;
        }

        // Backoff runs 1s, 2s, 4s up to 256s, then stays at 300s. It returns to zero only when
        // ensureLiveActivity creates a new activity.
        AppLog.verbose("LiveManager", "onFailure(): mLiveInterval=" + manager.activityRetryInterval);

        // flag data lost
        manager.markDataLost();

        // post a delayed retry
        manager.handler.postDelayed(retry, manager.activityRetryInterval);
    }
}
