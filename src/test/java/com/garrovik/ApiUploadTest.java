/*
 * Exercises the data manager's upload path against the test ApiServer. The run helper stores a
 * finished activity with its waypoints and heart rates through the app's own gateway and
 * repository; each test uploads it and reads back what the server decoded, found through the
 * uploads records. Two tests change shared state the upload depends on, the external storage state
 * and the api.authority system property, and the property is always restored. The last test goes
 * through StravaUploadService to see a rejected token end in a logout and a finished broadcast.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.location.Location;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.gson.JsonObject;
import com.garrovik.api.ApiResponse;
import com.garrovik.data.HeartRate;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.data.Waypoint;
import com.garrovik.service.StravaUploadService;
import com.garrovik.service.UploadStatus;
import com.garrovik.util.FileUtils;

/** The uploader's branches: the body the server decodes, the temp-file path, error answers, a rejected token. */
public class ApiUploadTest extends AppTestBase {

    /** A finished run of the given size, stored as the record screen stores one (1 fix a second, heading east). */
    private UnsyncedActivity run(String name, int points, int heartRates) {
        // The activity is saved first so it has the guid that its waypoints and heart rates are
        // keyed by.
        UnsyncedActivity activity = new UnsyncedActivity();
        activity.setName(name);
        activity.setType("Run");
        activity.setFinished();
        app.getGateway().saveUnsyncedActivityToDB(activity);
        // The run starts an hour before now, with one point a second.
        long start = System.currentTimeMillis() - 3_600_000;
        List<Waypoint> waypoints = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            Location fix = new Location("gps");
            fix.setLatitude(47.0);
            // Each point moves 0.00004 degrees of longitude east at a fixed latitude, so n points
            // span (n - 1) * 0.00004 degrees.
            fix.setLongitude(8.0 + i * 0.00004);
            fix.setTime(start + i * 1000L);
            waypoints.add(new Waypoint(i, activity.getGuid(), fix, null));
        }
        app.getRepository().updateWaypoints(activity, waypoints);
        List<HeartRate> beats = new ArrayList<>();
        for (int i = 0; i < heartRates; i++) {
            // Heart rates cycle from 120 to 160 because i % 41 runs from 0 to 40: 30 beats peak at
            // 149, and 801 beats reach 160.
            beats.add(new HeartRate(activity.getGuid(), start + i * 1000L, 120 + i % 41));
        }
        app.getRepository().insertHeartrates(beats);
        return activity;
    }

    /**
     * The newest record in the server's uploads, the one the last upload made.
     */
    private JsonObject lastUpload() {
        List<JsonObject> uploads = server.records("uploads");
        return uploads.get(uploads.size() - 1);
    }

    @Test
    public void bodyCarriesTheEscapedNameAndTheHeartRateStream() {
        signIn(MARIA, MARIA_PASSWORD);
        // The name mixes quotes, a backslash and a non-ASCII letter, which must survive the body's
        // escaping and come back unchanged.
        String name = "Tempo \"fast\" run \\ über 5 km";
        UnsyncedActivity activity = run(name, 30, 30);
        ApiResponse response = app.getDataManager().upload(activity);
        assertTrue(response.isSuccessful());
        assertEquals(UnsyncedActivity.SyncState.UNSYNCED, app.getGateway().getUnsyncedActivity(activity.getGuid()).getSyncState());
        // The upload record points to the activity the server created from the body.
        JsonObject uploaded = server.activity(lastUpload().get("activity_id").getAsInt());
        assertEquals(name, uploaded.get("name").getAsString());
        assertEquals("Run", uploaded.get("type").getAsString());
        assertEquals(149, uploaded.get("max_heartrate").getAsInt());
        // The expected distance is the 29 steps between 30 points times 0.00004 times 75,920,
        // about 88.07, checked within 2.
        assertEquals(29 * 0.00004 * 75_920, uploaded.get("distance").getAsDouble(), 2);
    }

    @Test
    public void moreThan4800PointsGoThroughATempFileOnMountedStorage() {
        signIn(MARIA, MARIA_PASSWORD);
        // 4000 waypoints and 801 heart rates give 4801 points in all, one over the 4800 of the
        // test's name.
        UnsyncedActivity activity = run("Long run", 4000, 801);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        int requests = server.received().size();
        // With storage removed the upload fails with status -2, and the unchanged request count
        // shows it sent nothing.
        assertEquals(-2, app.getDataManager().upload(activity).getStatusCode());
        assertEquals(requests, server.received().size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(app.getDataManager().upload(activity).isSuccessful());
        JsonObject uploaded = server.activity(lastUpload().get("activity_id").getAsInt());
        // 3999 steps give 3999 * 0.00004 * 75,920, about 12,144, checked within 120.
        assertEquals(3999 * 0.00004 * 75_920, uploaded.get("distance").getAsDouble(), 120);
        assertEquals(160, uploaded.get("max_heartrate").getAsInt());
        // After the upload the upload directory on external storage exists and is empty, so the
        // temp file has been deleted.
        File dir = new File(FileUtils.getExternalStravaPath("upload"));
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void uploadRefusedInTheAnswerStaysUnsent() throws Exception {
        signIn(MARIA, MARIA_PASSWORD);
        UnsyncedActivity activity = run("Twice", 10, 0);
        // The current authority is kept so that finally restores it even if the upload throws;
        // AppTestBase reads the same property to choose the server's port.
        String authority = System.getProperty("api.authority");
        ApiResponse response;
        try (ApiScriptedServer refusing = new ApiScriptedServer(201,
                "{\"id\":77,\"error\":\"Duplicate of an earlier activity\",\"status\":\"There was an error.\"}", false)) {
            System.setProperty("api.authority", refusing.authority());
            response = app.getDataManager().upload(activity);
        } finally {
            System.setProperty("api.authority", authority);
        }
        assertFalse(response.isSuccessful());
        // The failure has status code -5, no upload id is stored, and the activity stays FINISHED.
        assertEquals(-5, response.getStatusCode());
        UnsyncedActivity stored = app.getGateway().getUnsyncedActivity(activity.getGuid());
        assertNull(stored.getUploadId());
        assertEquals(UnsyncedActivity.SyncState.FINISHED, stored.getSyncState());
    }

    @Test
    public void rejectedTokenStopsTheUploadServiceAndLogsOut() {
        signIn(MARIA, MARIA_PASSWORD);
        run("Morning run", 20, 0);
        // An unknown token makes the server refuse the upload service's calls.
        AccessTokenHolder.getInstance().setValue("revoked");
        ServiceController<StravaUploadService> service = Robolectric.buildService(StravaUploadService.class).create();
        service.startCommand(0, 1);
        // The test waits until both have happened: the app is logged out and at least one
        // broadcast has gone out.
        waitFor(() -> !app.isLoggedIn() && !shadowOf(app).getBroadcastIntents().isEmpty());
        // The last broadcast is the service's finished notice, carrying NOT_LOGGED_IN as its
        // state.
        Intent finished = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.garrovik.upload_service_finished", finished.getAction());
        assertEquals(UploadStatus.NOT_LOGGED_IN, finished.getSerializableExtra("state"));
        // No upload reached the server.
        assertTrue(server.records("uploads").isEmpty());
        service.destroy();
    }
}
