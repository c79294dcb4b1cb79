/*
 * Records short rides against the bound service and ends them through the stop button. It then
 * checks what the gateway stores: a named finished ride, nothing after a discard, the ride resumed
 * on back, and the empty-ride prompt when no point was recorded. Two tests start a fresh service
 * as the system would after killing it, and one reopens the record screen to be offered the
 * left-over ride.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garrovik.data.UnsyncedActivity;
import com.garrovik.run.R;
import com.garrovik.service.StravaActivityService;

/** Job 27: saving or discarding a finished ride, the empty-ride prompt, and abandoned rides. */
public class RecordSaveTest extends RecordTestBase {

    /**
     * Two fixes 0.001 degree of latitude apart give the 111 m that the saves below expect.
     */
    private NewRideActivity recordTwoFixes() {
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        startRide(screen);
        fix(52.5200, 13.4050);
        fix(52.5210, 13.4050);
        return screen;
    }

    /**
     * Stop is locked while recording, so the lock is released first.
     */
    private void finish(NewRideActivity screen) {
        tap(screen, R.id.record_buttons_locked_unlock_button);
        tap(screen, R.id.record_buttons_stop);
    }

    @Test
    public void savedRideIsStoredFinishedAndTheFeedOpens() {
        NewRideActivity screen = recordTwoFixes();
        finish(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_activity_name)).setText("Canal loop");
        dialog.findViewById(R.id.save_activity_save_btn).performClick();
        settle(300);

        assertFalse(service.isRecording());
        List<UnsyncedActivity> saved = app.getGateway().getFinishedUnsyncedActivities();
        assertEquals(1, saved.size());
        assertEquals("Canal loop", saved.get(0).getName());
        // The stored type is Ride and the distance is the 111 m of the two fixes.
        assertEquals("Ride", saved.get(0).getType());
        assertEquals(111, saved.get(0).getDistance(), 1);
        Intent feed = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
    }

    @Test
    public void discardedRideIsDeleted() {
        NewRideActivity screen = recordTwoFixes();
        finish(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_activity_discard_btn).performClick();
        // Discard asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);

        assertFalse(service.isRecording());
        assertTrue(app.getGateway().getAllUnsyncedActivities().isEmpty());
    }

    @Test
    public void backOnTheSaveDialogResumesTheRide() {
        NewRideActivity screen = recordTwoFixes();
        finish(screen);
        // Backing out of the save dialog cancels the stop: recording resumes with a toast, and the
        // next fix adds another 111 m.
        ShadowDialog.getLatestDialog().onBackPressed();
        settle(300);
        assertTrue(service.isRecordingState());
        assertEquals("Resuming", ShadowToast.getTextOfLatestToast());
        fix(52.5220, 13.4050);
        assertEquals(222, service.getDistance(), 1);
    }

    @Test
    public void systemRestartResumesARecentRide() {
        recordTwoFixes();
        // the system restarts the killed service with no intent
        StravaActivityService restarted = Robolectric.buildService(StravaActivityService.class).create().get();
        // A null intent is what the system passes on a sticky restart; the ride from a moment ago
        // is picked up again with its distance.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(restarted.isRecordingState());
        assertEquals(111, restarted.getDistance(), 1);
    }

    @Test
    public void systemRestartLeavesARideStoppedOverFiveMinutesAgo() {
        // Fixes stamped six minutes in the past put the ride's last activity beyond the
        // five-minute limit that the test name gives.
        startFixesAt(System.currentTimeMillis() - 6 * 60000);
        recordTwoFixes();
        StravaActivityService restarted = Robolectric.buildService(StravaActivityService.class).create().get();
        // The ride is too old to resume: the service declines to be restarted and does not record.
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 1));
        assertFalse(restarted.isRecording());
        // it stays for the record screen to offer
        assertEquals(1, app.getGateway().getInProgressUnsyncedActivities().size());
    }

    @Test
    public void rideWithoutPointsGetsTheEmptyRidePrompt() {
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        startRide(screen);
        // Stopping before any fix shows the inline prompt instead of the save dialog.
        finish(screen);
        View prompt = screen.findViewById(R.id.empty_ride_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SaveActivityDialog);

        // Button one resumes the ride; button two, after the second stop, discards it and hides
        // the prompt.
        tap(screen, R.id.info_box_h_button_one);
        assertTrue(service.isRecordingState());

        finish(screen);
        tap(screen, R.id.info_box_h_button_two);
        settle(1000);
        assertEquals(View.GONE, prompt.getVisibility());
        assertFalse(service.isRecording());
        assertTrue(app.getGateway().getAllUnsyncedActivities().isEmpty());
    }

    @Test
    public void abandonedRideIsOfferedAndSaved() {
        NewRideActivity screen = recordTwoFixes();
        // the process dies mid-ride; later the record screen binds a fresh service
        screen.finish();
        NewRideActivity again = openRecordScreen(MARIA, MARIA_PASSWORD);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The offer states the ride's distance, 0.1 km for the 111 m recorded.
        assertTrue(shadowOf(prompt).getMessage().toString(), shadowOf(prompt).getMessage().toString().contains("0.1"));

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save instanceof SaveActivityDialog);
        save.findViewById(R.id.save_activity_save_btn).performClick();
        settle(300);
        // Accepting the offer leads to the usual save dialog, and saving stores the ride with its
        // original distance.
        List<UnsyncedActivity> saved = app.getGateway().getFinishedUnsyncedActivities();
        assertEquals(1, saved.size());
        assertEquals(111, saved.get(0).getDistance(), 1);
    }
}
