package com.garrovik.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.google.common.collect.ImmutableMap;
import com.garrovik.AuthSession;
import com.garrovik.SplashActivity;
import com.garrovik.StravaApplication;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.api.ActivityUploader;
import com.garrovik.api.ApiResponse;
import com.garrovik.data.IRepository;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.data.User;
import com.garrovik.persistence.Gateway;
import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.StravaAsyncTask;
import com.garrovik.util.AppLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uploads finished unsynced activities on one background thread and polls sync status for
 * unfinished ones on another. The service stops itself once no guid is queued on either thread.
 */
public class StravaUploadService extends Service {
    /**
     * Set to true only by handleUploadError, for failures that are neither 401 nor network errors.
     * Nothing in this class clears it.
     */
    public static volatile boolean unknownErrorOccurred = false;

    // All uploads will run in a worker thread in this HandlerThread; run once
    private volatile Looper mUploadLooper;
    private volatile Handler mUploadHandler;

    // Requests for sync status will be run in a worker thread in this one, with a delay between each group
    private volatile UploadHandler mSyncHandler;
    private volatile Looper mSyncLooper;
    volatile UploadStatus mSyncStatus = UploadStatus.NO_ACTION;

    IRepository mRepository;
    ActivityUploader mDataManager;
    Gateway mGateway;
    User mUser;

    /**
     * These sets are touched from the main thread and from worker threads, hence synchronizedSet.
     * A guid sits in mUploadingGuids or mSyncingGuids while its work is pending, and finishIfDone
     * shuts down only when both are empty.
     */
    Set<String> mSyncingGuids;
    Set<String> mUploadingGuids;
    Set<String> mFailedGuids;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AppLog.verbose("StravaUploadService", "onCreate()");
        AnalyticsManager.startSession();

        mSyncingGuids = Collections.synchronizedSet(new HashSet<String>());
        mUploadingGuids = Collections.synchronizedSet(new HashSet<String>());
        mFailedGuids = Collections.synchronizedSet(new HashSet<String>());

        StravaApplication application = (StravaApplication) getApplication();
        mRepository = application.getRepository();
        mDataManager = application.getDataManager();
        mGateway = application.getGateway();
        mUser = application.getUser();

        HandlerThread uploadThread = new HandlerThread("StravaUploadService_Uploader", Process.THREAD_PRIORITY_BACKGROUND);
        uploadThread.start();
        mUploadLooper = uploadThread.getLooper();
        mUploadHandler = new Handler(mUploadLooper);

        HandlerThread syncStatusThread = new HandlerThread("StravaUploadService_Sync", Process.THREAD_PRIORITY_BACKGROUND);
        syncStatusThread.start();
        mSyncLooper = syncStatusThread.getLooper();
        mSyncHandler = new UploadHandler(mSyncLooper, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.verbose("StravaUploadService", "onStartCommand()");
        // Always upload activities that are already saved
        List<String> finished = mGateway.getUnsyncedActivityGuids(UnsyncedActivity.SyncState.FINISHED);
        queueUploads(finished.toArray(new String[finished.size()]));

        // Sync status for any unfinished activities we should look into
        List<String> processing = mGateway.getUnsyncedActivityGuids(UnsyncedActivity.SyncState.UNSYNCED, UnsyncedActivity.SyncState.PROCESSING);
        queueSync(false, processing.toArray(new String[processing.size()]));

        // If both scans came back empty, the service stops at once and broadcasts its current
        // status.
        finishIfDone();
        // The service is not restarted after being killed. Pending work is found again by the
        // rescan on the next start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLog.verbose("StravaUploadService", "onDestroy()");
        // Quitting drops queued messages, including delayed sync requests.
        mUploadLooper.quit();
        mSyncLooper.quit();
        AnalyticsManager.endSession();
    }

    /**
     * Check if we're done with all the work we wanted to do.
     * If we are, shut down and return state to the application.
     * On success, post a "success" notification to the user.
     * If no failures occurred, we'll also clear out the
     * failed notification because presumably things have worked out.
     */
    void finishIfDone() {
        if (mUploadingGuids.isEmpty() && mSyncingGuids.isEmpty()) {
            // A success notification is posted only if the status is SUCCESS when the last guid
            // drains. The failure notification stays up while any guid has failed.
            if (UploadStatus.SUCCESS.equals(mSyncStatus)) {
                String text = getString(R.string.upload_service_notification_text);
                showNotification(R.string.upload_service_success, R.string.upload_service_notification_title, text, createActivitiesIntent(), false);
                if (mFailedGuids.isEmpty()) {
                    cancelFailureNotification();
                }
            }
            shutDown();
        }
    }

    private void shutDown() {
        stopSelf();
        // The broadcast carries mSyncStatus, so callers must set the status before calling this.
        broadcastUploadFinished();
    }

    private void cancelFailureNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.upload_service_failed);
    }

    /**
     * Show a notification to the user.
     */
    void showNotification(int uniqueId, int title, String text, Intent intent, boolean isFailure) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        int icon = isFailure ?
                R.drawable.icon_notification_error :
                R.drawable.icon_notification_upload;

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.purchase_notification))
                        .setContentTitle(getString(title))
                        .setContentText(text)
                        .setTicker(getString(uniqueId))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notifications share ids by kind, so a new failure replaces the previous failure
        // notification. cancelFailureNotification depends on that same id.
        notificationManager.notify(uniqueId, builder.getNotification());
    }

    /**
     * Add a {@link UploadRunnable} for the given Unsynced Activity Guid to the upload queue
     */
    void queueUploads(final String... guids) {
        for (String guid : guids) {
            // add() returns false for a guid already pending, so each guid is posted at most once
            // until it is removed.
            if (mUploadingGuids.add(guid)) {
                mUploadHandler.post(new UploadRunnable(this, guid));
            }
        }
    }

    /**
     * Send a sync status request for the given Unsynced Activity Guid to the sync handler
     */
    void queueSync(boolean delayed, final String... guids) {
        for (String guid : guids) {
            if (mSyncingGuids.add(guid)) {
                Message message = mSyncHandler.obtainMessage();
                message.obj = guid;
                // If we're queueing with an expected delay, enforce it by sending the message late
                if (delayed) {
                    // Spaces out repeated status polls by 2000 ms.
                    mSyncHandler.sendMessageDelayed(message, 2000);
                } else {
                    mSyncHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Broadcast a notification that the activities list may need to be updated.
     */
    final void broadcastActivitiesUpdated() {
        Intent intent = new Intent("com.garrovik.ActivitiesUpdated");
        sendBroadcast(intent);
    }

    private void broadcastUploadFinished() {
        Intent intent = new Intent("com.garrovik.upload_service_finished");
        intent.putExtra("state", mSyncStatus);
        sendBroadcast(intent);
    }

    final Intent createSplashIntent() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("com.garrovik.splashRedirect", NavTab.ACTIVITY);
        return intent;
    }

    private Intent createActivitiesIntent() {
        return createSplashIntent();
    }

    /**
     * A status code of -1 means no HTTP status was received. Any IOException counts, and timeouts
     * are IOExceptions.
     */
    private boolean isNetworkError( ApiResponse response ) {
        return response.isConnectionFailure() ||
                response.getStatusCode() == -1 ||
                response.getException() != null && (response.getException() instanceof SocketTimeoutException || response.getException() instanceof IOException);
    }

    /**
     * Handles an error gracefully by setting notifications and state
     *
     * @param response the failed response
     * @param activity the activity being uploaded, may be null
     * @return false if an unknown error occurred, true otherwise.
     */
    boolean handleUploadError(ApiResponse response, UnsyncedActivity activity) {
        boolean resync = true;
        if (activity==null) {
            AnalyticsManager.trackEvent(TrackingEvent.UPLOAD_ERROR);
        } else {
            AnalyticsManager.trackEventWithProperties(
                    TrackingEvent.UPLOAD_ERROR, ImmutableMap.of(PropertyKey.ACTIVITY_TYPE, activity.getType()));
        }
        if (response.getStatusCode() == 401) {
            // If we're not logged in, logout and inform the user
            ((StravaApplication) getApplication()).logout((AuthSession) null);
            showNotification(R.string.upload_service_failed, R.string.upload_service_notification_title_failed,
                    getString(R.string.upload_service_logged_out_text),
                    new Intent(this, SplashActivity.class),
                    true);
            // Set before shutDown so the finished broadcast reports NOT_LOGGED_IN.
            mSyncStatus = UploadStatus.NOT_LOGGED_IN;
            shutDown();
        } else {
            // Otherwise notify user of error
            String errMsg = StravaAsyncTask.getErrorMessage(response, getResources());
            if (isNetworkError(response)) {
                // If it's probably a connection error, change to upload all when regained internet connection
                mSyncStatus = UploadStatus.NETWORK_ERROR;
                resync = true;
                shutDown();
            } else {
                // otherwise, flag the unknown error; the notification sends the user through the splash screen
                resync = false;
                unknownErrorOccurred = true;
                mSyncStatus = UploadStatus.UNKNOWN_ERROR;
            }
            showNotification(R.string.upload_service_failed, R.string.upload_service_notification_title_failed, errMsg, createSplashIntent(), true);
        }
        return resync;
    }
}
