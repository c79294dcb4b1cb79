package com.garrovik.api;

import android.net.Uri;

import com.garrovik.BaseStravaApplication;
import com.garrovik.AccessTokenHolder;
import com.garrovik.data.Activity;
import com.garrovik.data.IRepository;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.export.ActivityJsonExporter;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.VoidResult;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that encapsulates communication with the V3 upload API.
 */
@Deprecated
public class ActivityUploader {

    /**
     * For creating GET/POST requests
     */
    private final ApiClient apiClient;

    /**
     * For DB access
     */
    private final Gateway gateway;

    private final IRepository repository;

    /**
     * The application, to grab access token.
     */
    private final BaseStravaApplication application;

    /**
     * Constructor
     * @param client for building GET and POST requests
     * @param repository for DB access and serialize/deserialize of upload
     * @param gateway for saving data
     * @param application the application, for collecting access token
     */
    public ActivityUploader(ApiClient client, IRepository repository,
            Gateway gateway, BaseStravaApplication application) {
        this.apiClient = client;
        this.repository = repository;
        this.gateway = gateway;
        this.application = application;
        // Publishes the current user's access token into the shared AccessTokenHolder as soon as an
        // uploader is built. getUser() must already return a user here.
        AccessTokenHolder.getInstance().setValue(application.getUser().getAccessToken());
    }

    /**
     * Creates a manual activity (does not upload stream).
     *
     * @param activity The unsync activity.
     * @return The response.
     */
    public ApiResponse<Activity> createManualActivity(final UnsyncedActivity activity) {
        try {
            final JSONObject dto = new JSONObject();
            dto.put("name", activity.getName());
            dto.put("type", activity.getType());
            dto.put("start_date", DateFormatter.formatDate(new Date(activity.getStartTimestamp())));
            dto.put("elapsed_time", activity.getElapsedTime());
            dto.put("private", activity.isPrivate());

            // Distance is sent only when positive. Zero or negative leaves the field out instead
            // of sending 0.
            if (activity.getDistance() > 0) {
                dto.put("distance", activity.getDistance());
            }

            // A null gear leaves gear_id out of the request.
            if (activity.getGear() != null) {
                dto.put("gear_id", activity.getGear());
            }

            if (activity.shouldFacebookShare()) {
                final JSONObject facebook = new JSONObject();
                // The Facebook token is read from the current user when the request is built. It
                // is not stored on the activity.
                facebook.put("token", application.getUser().getFbAccessToken());
                dto.put("facebook", facebook);
            }

            if (activity.isVideoActivity()) {
                dto.put("video_view_id", activity.getVideoViewId());
            }

            return apiClient.post(
                    ApiUrls.baseUri().appendPath("activities").build(),
                    dto,
                    Activity.class);
        } catch (final JSONException e) {
            // A JSON building failure is thrown as an unchecked exception, not returned as an
            // error response.
            throw new RuntimeException("Error creating json for manual entry!", e);
        }
    }

    /**
     * Uploads this activity.
     *
     * @param activity The activity to upload.
     * @return The response.
     */
    public ApiResponse upload(final UnsyncedActivity activity) {
        final ApiResponse response;
        // The upload size is waypoint rows plus heart-rate rows. Up to 4800 combined, the export
        // is built in memory; above that it goes through a temporary file. For example, 3000
        // waypoints plus 2000 heart-rate points is 5000, so it takes the temp-file path.
        int totalPoints = repository.getWaypointsCount(activity.getGuid())
                + repository.getHeartRateCount(activity.getGuid());
        if (totalPoints <= 4800) {
            response = uploadMarshalledBody(activity);
        } else {
            response = uploadViaTempFile(activity);
        }

        if (response.isSuccessful()) {
            // The response body must yield an upload id. If it does not, the call is reported as
            // failed with status -5 and the activity is not saved.
            final boolean uploadId = activity.updateUploadId(response.getBody());
            if (uploadId) {
                gateway.saveUnsyncedActivityToDB(activity);
            } else {
                response.setStatusCode(-5);
            }
        }
        return response;
    }

    /**
     * Fetches the activity upload status.
     *
     * @param activity Activity to fetch status of.
     * @return The response.
     */
    public ApiResponse<VoidResult> fetchUploadStatus(final UnsyncedActivity activity) {
        // Needs an upload id, so this only makes sense after a successful upload().
        final Uri statusUri = ApiUrls.baseUri().appendPath("uploads")
                .appendPath(activity.getUploadId()).build();
        final ApiResponse status = apiClient.get(statusUri);
        if (status.isSuccessful()) {
            activity.updateUploadStatus(status.getBody());
            gateway.saveUnsyncedActivityToDB(activity);
        }
        return status;
    }

    /**
     * Fetches the uploaded Activity and removes its unsynced copy.
     *
     * @param activity Activity to fetch.
     * @return The response.
     */
    public ApiResponse<Activity> fetchUploadedActivity(final UnsyncedActivity activity) {
        final Uri activityUri = ApiUrls.baseUri().appendPath("activities")
                .appendPath(String.valueOf(activity.getActivityId())).build();
        final ApiResponse<Activity> response = apiClient.get(activityUri, Activity.class);
        if (response.isSuccessful()) {
            Activity act = response.getData();
            // The unsynced row is deleted by the guid in the server's activity, not by the local
            // activity's guid.
            gateway.deleteUnsyncedActivity(act.getGuid());
        }
        return response;
    }

    /**
     * Upload by building an in-memory string from the activity stream json object, and
     * send the string as the body of the POST request.
     * @param activity data to send
     * @return response
     */
    private ApiResponse uploadMarshalledBody(final UnsyncedActivity activity) {
        AppLog.verbose("StravaV3Client", "Marshalling upload data");
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final BufferedOutputStream out = new BufferedOutputStream(stream);
        final ActivityJsonExporter exporter = new ActivityJsonExporter(activity, application.getUser(), true, repository);
        try {
            exporter.writeTo(out);
        } catch (IOException e) {
            AppLog.warn("StravaV3Client", "unable to marshall data for upload", e);
            final ApiResponse response = new ApiResponse();
            response.setException(e);
            // -3 marks a local failure to build the upload data. The temp-file path uses the same
            // code.
            response.setStatusCode(-3);
            return response;
        }

        // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
        return apiClient.post(
                ApiUrls.baseUri().appendPath("uploads").build(),
                stream.toString());
    }

    /**
     * Upload the activity stream json object by creating a temp file from it, then
     * sending the temp file to the API in the POST request.
     * @param activity The activity to upload.
     * @return The response.
     */
    private ApiResponse uploadViaTempFile(final UnsyncedActivity activity) {
        File tempFile = null;
        final ApiResponse response = new ApiResponse();
        response.setStatusCode(-4);
        try {
            final String dirName = FileUtils.getExternalStravaPath("upload");
            AppLog.verbose("StravaV3Client", "upload dirname to create: " + dirName);
            // -2 means external storage is not mounted. This is checked before any directory is
            // created.
            if (!FileUtils.isExternalStorageMounted()) {
                AppLog.debug("StravaV3Client", "Could not find SD card to write request json file.");
                response.setStatusCode(-2);
                return response;
            }
            final File tempFileDir = new File(dirName);
            if (!FileUtils.ensureDirectory(tempFileDir)) {
                response.setStatusCode(-3);
                return response;
            }

            // createTempFile gives each upload its own file name, so uploads never share a file.
            tempFile = File.createTempFile("strava-upload-", ".json", tempFileDir);

            final ActivityJsonExporter exporter = new ActivityJsonExporter(activity, application.getUser(), true, repository);
            // Append mode makes no difference here, because the file was just created and is
            // empty.
            final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile, true));
            exporter.writeTo(out);

            return apiClient.post(
                    ApiUrls.baseUri().appendPath("uploads").build(),
                    tempFile);
        } catch (IOException e) {
            AppLog.error("StravaV3Client", "Error generating JSON: " + e.getMessage(), e);
            response.setException(e);
            response.setStatusCode(-3);
            return response;
        } finally {
            // Always remove the temp file once the request is done.
            if (tempFile != null) {
                // The finally block runs after post() returns, so the file is only removed once
                // the request call is over. The result of delete() is ignored.
                tempFile.delete();
            }
        }
    }

}
