/*
 * Polls the server's processing status for one uploaded activity, whose guid arrives as msg.obj,
 * and decides the next step. An activity without a stored upload id is not polled. A 404 clears
 * the id and queues a fresh upload. An unprocessed upload with no reported error is polled again,
 * and a reported error marks it failed. A processed upload is fetched and its local unsynced
 * record deleted. Each handled message removes the guid from mSyncingGuids, then either queues
 * another sync or checks whether the service can finish. Messages that arrive after the service
 * has been collected are dropped.
 */
package com.garrovik.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.collect.ImmutableMap;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.api.ApiResponse;
import com.garrovik.data.Activity;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;

class UploadHandler extends Handler {
    // service does not need to be strongly referenced here since messages are transient
    private final WeakReference<StravaUploadService> serviceRef;

    public UploadHandler(Looper looper, StravaUploadService service) {
        super(looper);
        this.serviceRef = new WeakReference<StravaUploadService>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        final String guid = (String) msg.obj;

        AppLog.verbose("StravaUploadService", "Updating ride " + guid);

        final StravaUploadService service = serviceRef.get();
        if (service != null) {
            final UnsyncedActivity uploadedActivity = service.mGateway.getUnsyncedActivity(guid);
            boolean updated = false;
            boolean errorHandled = false;
            if (canPollActivity(uploadedActivity, guid)) {
                AppLog.verbose("StravaUploadService", "SyncActivitiesHandler: calling uploadStatus progress check for ride: " + guid);
                final ApiResponse statusResponse = service.mDataManager.fetchUploadStatus(uploadedActivity);
                AppLog.verbose("StravaUploadService", "Upload Status: " + statusResponse.getBody());
                if (!statusResponse.isSuccessful()) {
                    // A 404 means the server has no upload under the stored id, so the id is
                    // cleared and saved before the activity is queued for upload again.
                    if (statusResponse.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        // upload not found: clear the upload id
                        uploadedActivity.setUploadId(null);
                        service.mGateway.saveUnsyncedActivityToDB(uploadedActivity);

                        // queue upload
                        service.queueUploads(guid);
                    } else {
                        service.handleUploadError(statusResponse, uploadedActivity);
                    }
                } else {
                    if (uploadedActivity.isUnprocessed()) {
                        // handleProcessingError returns false when no error was reported, so
                        // errorHandled is true only in that case, and that requests another poll
                        // below.
                        errorHandled = !handleProcessingError(statusResponse, uploadedActivity, service);
                    } else {
                        updated = handleUploadResult(uploadedActivity, service, guid);
                        // Tracked once the status check passes for a processed upload, whether or
                        // not the fetch inside handleUploadResult succeeds.
                        AnalyticsManager.trackEventWithProperties(TrackingEvent.UPLOAD_SUCCESS, ImmutableMap.of(PropertyKey.ACTIVITY_TYPE, uploadedActivity.getType()));
                        service.mUser.onSuccessfulActivityUpload();
                    }
                }
            }

            // done polling this activity
            service.mSyncingGuids.remove(guid);
            if (errorHandled) {
                // no processing error reported yet, poll again
                service.queueSync(true, guid);
            } else {
                if (updated) {
                    service.broadcastActivitiesUpdated();
                    // Only the initial NO_ACTION state is upgraded, so any other status already
                    // recorded this session is kept.
                    if (service.mSyncStatus == UploadStatus.NO_ACTION) {
                        service.mSyncStatus = UploadStatus.SUCCESS;
                    }
                }

                // check if we're done syncing all activities
                service.finishIfDone();
            }
        }
    }

    /**
     * Polling needs both a stored record and an upload id from the initial upload; for example, a
     * record deleted while queued yields null and is only logged as a warning.
     */
    private boolean canPollActivity(UnsyncedActivity uploadedActivity, String guid) {
        boolean canPoll = false;
        if (uploadedActivity == null) {
            AppLog.warn("StravaUploadService", "Ride " + guid + " not found - probably deleted");
        } else if (uploadedActivity.getUploadId() == null) {
            AppLog.error("StravaUploadService", "SyncActivitiesHandler: attempted to sync a ride that has not been uploaded: " + guid);
        } else {
            canPoll = true;
        }

        AppLog.verbose("StravaUploadService", "canPollRide:" + canPoll + ":" + guid);

        return canPoll;
    }

    /**
     * Returns true only when the status body names an error, after marking the activity failed,
     * saving it, showing a notification and adding its guid to mFailedGuids. Returns false when
     * the still-unprocessed upload has no error yet.
     */
    private boolean handleProcessingError(ApiResponse statusResponse, UnsyncedActivity uploadedActivity, StravaUploadService service) {
        String unknownError = null;
        boolean errorHandled = true;

        try {
            unknownError = statusResponse.getJsonBody().optString("error", null);
        } catch (JSONException ignored) {
        }

        // A missing key or an unparsable body leaves null, and the literal text "null" is treated
        // the same way, so neither counts as an error.
        if (unknownError == null || "null".equals(unknownError)) {
            // if there is no error, let's ignore what we received
            errorHandled = false;
        } else {
            // there was a specific error: mark as failed and give up
            uploadedActivity.setSyncFailed();
            service.mGateway.saveUnsyncedActivityToDB(uploadedActivity);

            service.showNotification(R.string.upload_service_failed, R.string.upload_service_notification_title_processing_error,
                    service.getString(R.string.upload_service_notification_text_processing_error), service.createSplashIntent(), true);
            StravaUploadService.unknownErrorOccurred = true;

            if (uploadedActivity != null) {
                service.mFailedGuids.add(uploadedActivity.getGuid());
            }
        }
        return errorHandled;
    }

    /**
     * Fetches the server copy of a processed upload. Only success deletes the local unsynced
     * record and returns true, which leads handleMessage to broadcast that activities changed; a
     * failure goes through handleUploadError and the local record is kept.
     */
    private boolean handleUploadResult(UnsyncedActivity uploadedActivity, StravaUploadService service, String guid) {
        boolean updated = false;
        final ApiResponse<Activity> call = service.mDataManager.fetchUploadedActivity(uploadedActivity);
        if (call.isSuccessful()) {
            // delete the local unsynced activity
            service.mGateway.deleteUnsyncedActivity(guid);
            updated = true;
        } else {
            service.handleUploadError(call, uploadedActivity);
        }
        return updated;
    }
}
