/*
 * Reports one video view's watched duration to the gateway and retries on failure. startReporting
 * sends the first request; the gateway's answer reaches ViewReportCallback through the receiver.
 * That callback either finishes the reporter or posts RetryRunnable on the handler, which calls
 * attemptUpdate again. Finishing marks the reporter done, clears the receiver's target and
 * notifies the owning service.
 */
package com.garrovik.service;

import android.os.Handler;

import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.GatewayResultHandler;
import com.garrovik.persistence.VoidResult;
import com.garrovik.util.AppLog;

class PlaybackReporter {
    /**
     * Delay before a retry after a failed attempt: 10 * 60 * 1000 = 600000 ms, or ten minutes.
     */
    static final long RETRY_TIMEOUT = 10 * 60 * 1000;
    static final String LOG_TAG = "VideoPlaybackReportingService";

    private final VideoPlaybackReportingService service;
    final Handler handler;
    final Runnable retryTask;

    private final int videoId;
    final int viewId;
    private final long duration;
    private final DetachableResultReceiver receiver;
    private GatewayResultHandler<VoidResult> callback;

    int attemptCount;
    private boolean finished;

    public PlaybackReporter(VideoPlaybackReportingService service, int videoId, int viewId, long duration) {
        this.service = service;
        retryTask = new RetryRunnable(this);
        callback = new ViewReportCallback(this);

        this.videoId = videoId;
        this.viewId = viewId;
        this.duration = duration;

        // A Handler built with no arguments uses the Looper of the constructing thread, so retries
        // posted to it run on that thread.
        handler = new Handler();
        receiver = new DetachableResultReceiver(handler);

        attemptCount = 0;
        finished = false;
    }

    public void startReporting() {
        // Once finished, a reporter ignores any further start or cancel call.
        if (finished) {
            return;
        }
        AppLog.info(LOG_TAG, "Starting view reporting of view id: " + viewId);
        attemptUpdate();
    }

    public void cancelReporting() {
        if (finished) {
            return;
        }
        AppLog.info(LOG_TAG, "Canceling view reporting of view id: " + viewId);
        // Cancelling ends reporting the same way as a failed report.
        finishReporting(false);
    }

    final void attemptUpdate() {
        // The count rises before the request is sent, so the first request is attempt 1;
        // ViewReportCallback checks this count against its limit.
        attemptCount++;
        receiver.setTarget(callback);
        AppLog.info(LOG_TAG, "Attempting update for video view " + viewId + " (attempt: " + attemptCount + ")");
        service.getStravaApp().getGateway().updateTrainingVideoViewDuration(videoId, viewId, duration, receiver);
    }

    final void finishReporting(boolean success) {
        if (success) {
            AppLog.info(LOG_TAG, "Successfully reported video view: " + viewId);
        } else {
            AppLog.info(LOG_TAG, "Failed to report video view: " + viewId);
        }

        // The flag is set and the target cleared before the service is notified.
        finished = true;
        receiver.clearTarget();
        service.onReporterFinished(this);
    }
}
