/*
 * Handles the gateway's answer to a view update: success finishes the reporter, and an error
 * schedules a delayed retry or, after the tenth attempt, ends reporting as failed.
 */
package com.garrovik.service;

import android.os.Bundle;

import com.garrovik.persistence.GatewayResultHandler;
import com.garrovik.persistence.VoidResult;
import com.garrovik.util.AppLog;

/* package */class ViewReportCallback extends GatewayResultHandler<VoidResult> {
    final PlaybackReporter reporter;

    ViewReportCallback(PlaybackReporter theadReader) {
        reporter = theadReader;
    }

    @Override
    protected void onDataWithCacheFlag(VoidResult result, boolean isStale) {
        super.onDataWithCacheFlag(result, isStale);

        // Stale results also count as success, because isStale is not checked.
        reporter.finishReporting(true);
    }

    @Override
    protected void onError(Bundle errorBundle) {
        super.onError(errorBundle);

        // attemptCount already includes the failed attempt, so errors on attempts 1 to 9 schedule
        // a retry ten minutes later. An error on attempt 10 ends reporting, which allows at most
        // ten requests.
        if (reporter.attemptCount < 10) {
            AppLog.info(PlaybackReporter.LOG_TAG, "Update of view id " + reporter.viewId
                    + " failed, waiting " + PlaybackReporter.RETRY_TIMEOUT + "ms to retry");

            reporter.handler.postDelayed(reporter.retryTask, PlaybackReporter.RETRY_TIMEOUT);

        } else {
            AppLog.info(PlaybackReporter.LOG_TAG, "Reached max failure attempts for video view "
                    + reporter.viewId);

            reporter.finishReporting(false);
        }
    }
}
