/*
 * Result target for LiveManager's activity status updates: a successful response is ignored and a
 * failure is only logged, so a failed status update is neither retried nor flagged as data loss.
 */
package com.garrovik.service;

import android.os.Bundle;

import com.garrovik.persistence.GatewayResultHandler;
import com.garrovik.persistence.VoidResult;
import com.garrovik.util.AppLog;

class ActivityStatusCallback extends GatewayResultHandler<VoidResult> {
    final LiveManager manager;

    ActivityStatusCallback(LiveManager manager) {
        this.manager = manager;
    }

    @Override
    protected void onDataWithCacheFlag(VoidResult result, boolean isCachedResult) {
        // no-op
    }

    @Override
    protected void onError(Bundle data) {
        AppLog.warn("LiveManager", "Activity Status Failure");
    }
}
