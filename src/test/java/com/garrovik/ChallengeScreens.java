/*
 * Drives the app from the launcher to a chosen navigation tab and taps rows on the screens that
 * follow, for the challenge, video and premium tests. openTab signs in if asked, starts the splash
 * screen, follows the start screen it launches, and picks the tab from the action bar's list. The
 * started tab screen comes back through the base class's next. open then starts whatever a screen
 * asked for next, and tapRow finds a row by its visible text and clicks it the way a list or
 * button would see it. Callers chain them in that order: openTab, tapRow, open.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.garrovik.service.StravaActivityService;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

/** Helpers of the challenge, video and premium tests: the way from the launcher to a tab. */
abstract class ChallengeScreens extends AppTestBase {

    /** Signs in, then opens the tab as below. */
    protected <T extends Activity> T openTab(String email, String password, NavTab tab, Class<T> expected) {
        // Signing in comes first, so the splash screen sees a signed-in user and goes on to the
        // start screen rather than offering explore.
        signIn(email, password);
        return openTab(tab, expected);
    }

    /** Starts the launcher, follows it to the start screen and picks the tab from its navigation list. */
    protected <T extends Activity> T openTab(NavTab tab, Class<T> expected) {
        // Registers the ride service as bindable so the screens that bind to it on start don't
        // fail under Robolectric.
        bindable(StravaActivityService.class);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash screen starts the next screen later, not during setup, so this polls with
        // peek, which leaves the intent queued for the next line to take.
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent first = shadowOf(splash).getNextStartedActivity();
        // Fails here if the splash screen went anywhere other than the start screen, for example
        // when the user was not signed in.
        assertEquals(NewRideActivity.class.getName(), first.getComponent().getClassName());
        ActivityController<NewRideActivity> start = Robolectric.buildActivity(NewRideActivity.class, first).setup();
        NavigationUtils.selectTab(start.get().getSupportActionBar(), tab);
        // Lets the tab pick's work run before the started intent is read.
        settle(100);
        // The start screen reacts to the pick by starting the tab's activity; next builds that
        // activity and checks that it is of the expected class.
        T screen = next(start.get(), expected);
        // the start screen goes to the background, as the system does with it
        start.pause().stop();
        // Robolectric's spinner reports the pick twice (on setSelection and again after layout)
        while (shadowOf(start.get()).getNextStartedActivity() != null) {
            continue;
        }
        return screen;
    }

    /** Taps the row that shows the given text: the first clickable view holding it, or the list item holding it. */
    protected static void tapRow(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view on screen shows the text, so the row must already be shown.
        View row = found.get(0);
        // Climbs from the text view to the nearest ancestor that either handles clicks itself or
        // is a direct child of a list.
        while (!row.hasOnClickListeners() && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // A list row has no click listener of its own; the list's item listener handles it, so the
        // click has to go through the list.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            // Passes the row's real position and id, so the item listener gets the same arguments
            // as for a real tap.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    /** Starts the activity the screen asked for and lets its first loads arrive. */
    protected <T extends Activity> T open(Activity from, Class<T> expected) {
        T screen = next(from, expected);
        // The pause of 300 gives the new screen time for its first server loads before the caller
        // reads its texts.
        settle(300);
        return screen;
    }
}
