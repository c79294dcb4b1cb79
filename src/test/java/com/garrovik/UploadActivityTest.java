package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;

import com.garrovik.service.StravaUploadService;

/** Job 29: a saved ride is uploaded, processed by the server from its points, and synced back; a failed upload keeps it. */
public class UploadActivityTest extends RecordTestBase {

    @Test
    public void savedRideReachesTheServerAndComesBackSynced() throws Exception {
        // Three points 0.001° of latitude apart, about 111 m each, which is why the distance below
        // is 222 m within 2 m.
        FeedActivity feed = finishAndSave(recordRide(52.5200, 52.5210, 52.5220), "River ride");
        runStartedServices();
        waitFor(() -> app.getGateway().getAllUnsyncedActivities().isEmpty());
        JsonObject uploaded = server.activity(server.activityIds(1).get(0));
        assertEquals("River ride", uploaded.get("name").getAsString());
        assertEquals(222, uploaded.get("distance").getAsDouble(), 2);
        assertEquals(10, uploaded.get("elapsed_time").getAsInt());
        // the feed shows it among the athlete's synced activities
        settle(1000);
        assertTrue(texts(feed), texts(feed).contains("[Upload complete]"));
        assertTrue(texts(feed), texts(feed).contains("[River ride][Maria Keller][0.22 km]"));
    }

    @Test
    public void unreachableServerKeepsTheRideForLater() throws Exception {
        FeedActivity feed = finishAndSave(recordRide(52.5200, 52.5210), "Lost ride");
        // The port is kept so the server can come back where the app already points.
        int port = server.port();
        server.stop();
        runStartedServices();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("Upload failed", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        // The failed ride stays among the finished unsynced activities.
        assertEquals(1, app.getGateway().getFinishedUnsyncedActivities().size());

        // back online, the next upload sends it
        server.start(port);
        // The upload service is started by hand to stand for the next upload attempt.
        app.startService(new Intent(app, StravaUploadService.class));
        runStartedServices();
        waitFor(() -> app.getGateway().getAllUnsyncedActivities().isEmpty());
        assertEquals("Lost ride", server.activity(server.activityIds(1).get(0)).get("name").getAsString());
    }
}
