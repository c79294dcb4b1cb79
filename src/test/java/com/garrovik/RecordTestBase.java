/*
 * Reaches the record screen through the real launch path and plays the system and the GPS around
 * it. openRecordScreen sets the service field that startRide, fix and finishAndSave rely on, so it
 * must run first. Service start requests made by the screen only take effect when deliverStarts
 * hands them over. Fixes carry their own clock in fixTime, advanced by fixStep per fix, so the
 * ride times that tests assert follow from the number of fixes rather than from real time.
 */
package com.garrovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.run.R;

import com.garrovik.service.StravaActivityService;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

/** Opens the record screen as a logged-in user reaches it, and plays the GPS and the system for it. */
public abstract class RecordTestBase extends AppTestBase {

    protected StravaActivityService service;
    /**
     * Date of the last fix; zero means no fix yet, so the next fix is dated now.
     */
    private long fixTime;
    /** Milliseconds between fixes. */
    protected long fixStep = 5000;

    /** Logs in, opens the launcher and follows it to the record screen (through the Record tab if it opens the feed). */
    protected NewRideActivity openRecordScreen(String email, String password) {
        signIn(email, password);
        service = bindable(StravaActivityService.class);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash forwards asynchronously, so the test polls until a started activity appears;
        // peeking leaves it queued for next.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent opened = shadowOf(splash).peekNextStartedActivity();
        if (opened.getComponent().getClassName().equals(FeedActivity.class.getName())) {
            FeedActivity feed = next(splash, FeedActivity.class);
            NavigationUtils.selectTab(feed.getSupportActionBar(), NavTab.RECORD);
            return openedFrom(feed);
        }
        return openedFrom(splash);
    }

    private NewRideActivity openedFrom(Activity from) {
        NewRideActivity screen = next(from, NewRideActivity.class);
        // The screen's request to start the service goes through the system, which this call
        // plays.
        deliverStarts();
        return screen;
    }

    /** Taps the record button and accepts the safety warning shown before the first ride. */
    protected void startRide(NewRideActivity screen) {
        tap(screen, R.id.record_buttons_record);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // Later rides show no warning, so a missing or hidden dialog is skipped.
        if (warning != null && warning.isShowing()) {
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Start requests made by the record tap reach the service only through this call.
        deliverStarts();
    }

    /** Opens the record screen and records a ride north along the fixes' latitudes. */
    protected NewRideActivity recordRide(double... lats) {
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        startRide(screen);
        for (double lat : lats) {
            fix(lat, 13.4050);
        }
        return screen;
    }

    /** Finishes the ride, names and saves it; returns the feed the screen opens then. */
    protected FeedActivity finishAndSave(NewRideActivity screen, String name) {
        tap(screen, R.id.record_buttons_locked_unlock_button);
        tap(screen, R.id.record_buttons_stop);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_activity_name)).setText(name);
        dialog.findViewById(R.id.save_activity_save_btn).performClick();
        // Saving completes asynchronously; the pause lets the screen start the feed before next
        // looks for it.
        settle(300);
        return next(screen, FeedActivity.class);
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The pause lets work posted by the click run before the caller checks its result.
        settle(300);
    }

    /** Hands the start requests the screen made to the bound service, as the system would (other services' starts are dropped). */
    protected void deliverStarts() {
        settle(100);
        Intent intent;
        // The queue is drained completely, so starts meant for other services are consumed and
        // dropped, not left for a later call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(StravaActivityService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        settle(400);
    }

    /** Dates the first fix (by default it is dated now). */
    protected void startFixesAt(long time) {
        // fix adds fixStep before dating a fix, so the first fix lands on time: with time 60000
        // and the default step, fixTime becomes 55000 and the first fix is dated 60000.
        fixTime = time - fixStep;
    }

    /** One GPS fix, fixStep after the last one; while recording, waits until the service has taken it on its route. */
    protected void fix(double lat, double lng) {
        fixTime = fixTime == 0 ? System.currentTimeMillis() : fixTime + fixStep;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(fixTime);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Count and state are read before the fix is sent, so the wait below compares against the
        // route as it was.
        int points = service.getRoutePoints().size();
        boolean recording = service.isRecordingState();
        shadowOf(manager).simulateLocation(location);
        // The wait runs only while recording, the one state in which the route is expected to
        // grow.
        if (recording) {
            waitFor(() -> service.getRoutePoints().size() > points);
        }
        settle(5000);
    }
}
