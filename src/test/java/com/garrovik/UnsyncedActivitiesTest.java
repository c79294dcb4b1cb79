/*
 * Drives the feed's unsynced-rides popup under Robolectric. A shared helper records a two-point
 * ride, saves it while the shadow connectivity manager reports no network so it stays unsynced,
 * opens the popup from the feed and then restores the network. Each test taps one popup button and
 * checks the gateway's unsynced list, the fake server's upload records, toasts or the exported
 * file. The last test instead writes a version 9 database by hand and checks the list after the
 * app reopens it.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.garrovik.data.UnsyncedActivity;
import com.garrovik.run.R;

/** Job 30: the unsynced list the feed opens for rides saved offline: sync, delete, export GPX. */
public class UnsyncedActivitiesTest extends RecordTestBase {

    /**
     * Network info that was active before the helper cuts it, kept so it can be put back once the
     * popup is open.
     */
    private NetworkInfo network;

    private StravaPopupActivity savedOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NewRideActivity screen = recordRide(52.5200, 52.5210);
        network = cm.getActiveNetworkInfo();
        // With no active network the save cannot upload, so the ride is left unsynced.
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedActivity feed = finishAndSave(screen, "Offline ride");
        settle(500);
        feed.findViewById(R.id.feed_unsynced).performClick();
        StravaPopupActivity popup = next(feed, StravaPopupActivity.class);
        // The network is back before any test taps, so a test that wants an offline popup must cut
        // it again.
        shadowOf(cm).setActiveNetworkInfo(network);
        return popup;
    }

    @Test
    public void syncUploadsTheListedRide() throws Exception {
        StravaPopupActivity popup = savedOffline();
        // The 0.11 km fits the two recorded latitudes, which are 0.001 degree apart, about 111 m.
        assertTrue(texts(popup), texts(popup).contains("[1 activity not uploaded][Offline ride][0.11 km]"));
        tap(popup, R.id.unsynced_activities_button);
        // The sync button only starts a service, so that service must be run here before the
        // unsynced list can empty.
        runStartedServices();
        waitFor(() -> app.getGateway().getAllUnsyncedActivities().isEmpty());
        assertEquals(1, server.records("uploads").size());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void syncOfflineOnlyWarns() {
        StravaPopupActivity popup = savedOffline();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cuts the network that the helper restored, so the tap sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(popup, R.id.unsynced_activities_button);
        assertEquals("Connect to the internet to load this.", ShadowToast.getTextOfLatestToast());
        // No service was started, so nothing can upload and the ride stays listed.
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(1, app.getGateway().getAllUnsyncedActivities().size());
    }

    @Test
    public void deleteRemovesTheRide() {
        StravaPopupActivity popup = savedOffline();
        tap(popup, R.id.activities_stats_delete);
        waitFor(() -> app.getGateway().getAllUnsyncedActivities().isEmpty());
        assertTrue(popup.isFinishing());
        assertTrue(server.records("uploads").isEmpty());
    }

    @Test
    public void exportWritesAGpxFileToTheAppFolder() throws Exception {
        // Set before the popup opens so the export sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StravaPopupActivity popup = savedOffline();
        tap(popup, R.id.activities_stats_export);
        File gpx = new File(Environment.getExternalStorageDirectory(), "Strava/gpx/Offline ride.gpx");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("/Strava/gpx/Offline ride.gpx", ShadowToast.getTextOfLatestToast());
        String xml = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        // Splitting on the tag gives one more piece than there are matches, so the count of 2
        // means one track point per recorded position.
        assertEquals(2, xml.split("<trkpt").length - 1);
        // Exporting leaves the ride in the unsynced list.
        assertEquals(1, app.getGateway().getAllUnsyncedActivities().size());
    }

    @Test
    public void aRideAVersion9DatabaseNeverSentIsListedAfterTheUpgrade() {
        // The repository is closed first so its database file can be deleted and rebuilt with the
        // old schema.
        app.getRepository().close(false);
        app.deleteDatabase("strava");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("strava"), null);
        old.execSQL("CREATE TABLE rides (_id TEXT PRIMARY KEY, name TEXT, start_timestamp INTEGER, distance REAL,"
                + " type INTEGER, is_finished INTEGER, is_sync_failed INTEGER, upload_id TEXT, activity_id INTEGER)");
        // The row is finished, has no sync failure and no upload id, so it was never sent.
        old.execSQL("INSERT INTO rides VALUES ('ride-1', 'Old ride', 1300000000000, 5000, 'Run', 1, NULL, NULL, 0)");
        old.setVersion(9);
        old.close();
        // Running onCreate again reopens the database, which now has to be upgraded from version
        // 9.
        app.onCreate();
        List<UnsyncedActivity> unsynced = app.getGateway().getAllUnsyncedActivities();
        assertEquals(1, unsynced.size());
        UnsyncedActivity ride = unsynced.get(0);
        // The distance reads back as a double, hence 5000.0.
        assertEquals("ride-1 Old ride 5000.0 Run FINISHED", ride.getGuid() + " " + ride.getName() + " "
                + ride.getDistance() + " " + ride.getType() + " " + ride.getSyncState());
    }
}
