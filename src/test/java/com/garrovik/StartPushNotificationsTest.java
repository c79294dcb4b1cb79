package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.android.gcm.GCMRegistrar;

/** Job 46: the device registers for pushes at login; a pushed notification shows, and opening it clears it and marks it read. */
public class StartPushNotificationsTest extends AppTestBase {

    @Test
    public void loginRegistersTheDeviceWithTheServer() throws Exception {
        signIn(TOM, TOM_PASSWORD);
        // Registration runs in a service started by login, so the services are run and the record
        // is polled for.
        runStartedServices();
        waitFor(() -> !server.records("devices").isEmpty());
        assertEquals(2, server.records("devices").get(0).get("athlete_id").getAsInt());
        // The token sent to the server must match the registration id the device holds.
        assertEquals(GCMRegistrar.getRegistrationId(app), server.records("devices").get(0).get("token").getAsString());
    }

    @Test
    public void aPushedNotificationShowsAndOpeningItClearsItAndMarksItRead() throws Exception {
        signIn(TOM, TOM_PASSWORD);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("notification", "{\"id\": 41, \"message\": \"Maria gave you kudos\"}"));
        settle(0);
        // The receiver's work finishes in started services, so they are run before the manager is
        // read.
        runStartedServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(41);
        assertEquals("Maria gave you kudos", shadowOf(shown).getContentText().toString());

        // The pending intent's saved intent is what a tap would deliver to the app.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).create().get();
        assertTrue(splash.isFinishing());
        // Handling the tap clears the notification from the manager.
        assertNull(shadowOf(manager).getNotification(41));
        next(splash, FeedActivity.class);
        // Only the start of the request is matched, so any query string passes.
        waitFor(() -> server.received().stream().anyMatch(r -> r.startsWith("PUT /api/v3/athlete/notifications/41?")));
    }
}
