/*
 * Performs the first upload for one activity guid. It loads the unsynced record and chooses a
 * path: a placeholder response for states other than FINISHED or UNSYNCED, a manual-activity call,
 * a data upload, or a failed response when no waypoints exist. A successful manual upload replaces
 * the local record with the returned activity. A successful data upload is handed to a sync for
 * processing. A failure adds the guid to mFailedGuids and goes through handleUploadError.
 */
package com.garrovik.service;

import com.google.common.collect.ImmutableMap;
import com.garrovik.StravaApplication;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.api.ApiResponse;
import com.garrovik.data.Activity;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;

class UploadRunnable implements Runnable {
    final StravaUploadService service;
    private final String guid;

    public UploadRunnable(final StravaUploadService service, final String guid) {
        this.service = service;
        this.guid = guid;
    }

    @Override
    public void run() {
        AppLog.verbose("StravaUploadService", "beginning upload for activity: " + guid);

        // read the activity to upload from db
        final UnsyncedActivity activity = service.mGateway.getUnsyncedActivity(guid);
        // A missing record still leaves mUploadingGuids, so the guid does not stay marked as
        // uploading; no analytics event is sent on this path.
        if (activity == null) {
            // no activity
            service.mUploadingGuids.remove(guid);
            AppLog.error("StravaUploadService","UploadRunnable called with guid " + guid + ", activity not found in datastore. ");
            return;
        }

        ApiResponse response;
        // Only FINISHED and UNSYNCED records get a fresh upload; any other state skips the network
        // call.
        if (UnsyncedActivity.SyncState.FINISHED != activity.getSyncState() &&
                UnsyncedActivity.SyncState.UNSYNCED != activity.getSyncState()) {
            // the activity has already been uploaded
            AppLog.verbose("StravaUploadService", "aborting upload of already uploaded ride: " + guid);
            // continue with a placeholder response
            response = ApiResponse.placeholder();
        } else if (activity.isManualActivity()) {
            // upload as a manual activity
            response = ((StravaApplication) service.getApplication()).getDataManager().createManualActivity(activity);

            AppLog.verbose("StravaUploadService", "Initial upload status: " + response.getStatusCode());
        } else {
            final int waypointsCount = service.mRepository.getWaypointsCount(guid);
            // A recorded activity needs waypoints to upload; with a count of 0 it gets a response
            // carrying an exception that names the missing waypoints, and its record is marked
            // failed.
            if (waypointsCount > 0) {
                // upload as a data-recording activity
                response = ((StravaApplication) service.getApplication()).getDataManager().upload(activity);

                AppLog.verbose("StravaUploadService", "Initial upload status: " + response.getBody());
            } else {
                AppLog.error("StravaUploadService", "No data to upload: " + guid);
                response = new ApiResponse();
                response.setException(new Exception(service.getString(R.string.no_ride_waypoints)));

                // mark as failed to upload
                activity.setSyncFailed();
                service.mGateway.saveUnsyncedActivityToDB(activity);
            }
        }

        // Cleared before the result is examined, so every path past the lookup leaves the
        // uploading set.
        service.mUploadingGuids.remove(guid);

        // check if the upload was successful
        if (response.isSuccessful()) {
            service.mFailedGuids.remove(guid);
            // A manual upload is complete at once, while a recorded upload still has to be
            // processed on the server.
            if (activity.isManualActivity()) {
                // save the returned activity and delete the local unsynced one
                final Activity remoteActivity = (Activity) response.getData();
                service.mGateway.saveActivityToDB(remoteActivity);

                service.mGateway.deleteUnsyncedActivity(activity.getGuid());
                service.broadcastActivitiesUpdated();

                // finish if there is nothing else to do
                service.finishIfDone();
            } else {
                // mark activity as unsynced and queue a sync
                activity.setUnsynced();
                service.mGateway.saveUnsyncedActivityToDB(activity);
                service.queueSync(true, guid);
            }
        } else {
            service.mFailedGuids.add(guid);
            if (!service.handleUploadError(response, activity)) {
                service.finishIfDone();
            }
        }

        // Sent for every activity found in the store, whatever the outcome of the upload.
        AnalyticsManager.trackEventWithProperties(TrackingEvent.RECORD_UPLOAD, ImmutableMap.of(PropertyKey.ACTIVITY_TYPE, activity.getType()));
    }
}
