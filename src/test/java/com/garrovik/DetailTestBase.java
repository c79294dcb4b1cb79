/*
 * Helpers for tests of the single-activity screen. open starts it with the extras a feed row sets
 * and waits for its data; page and menu reach into its pager and action bar; addHeartRateRun seeds
 * the server; nextStarted reads the intents the screen launched. A screen must be opened before
 * the other helpers act on it.
 */
package com.garrovik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;


import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import com.garrovik.run.R;

/** Opens one activity's screen as a feed row does, and reads its pages. */
public abstract class DetailTestBase extends AppTestBase {

    /** Starts the screen with the extras a feed row puts, and waits until the activity has loaded. */
    protected ActivityActivity open(int id, String type, int achievements) {
        Intent row = new Intent(app, ActivityActivity.class).putExtra("rideId", id).putExtra("rideType", type)
                .putExtra("RIDE_EXPECTED_NUMBER_OF_ACHIEVEMENTS", achievements);
        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class, row).setup().get();
        // The activity field is filled once loading succeeds; the extra settle lets the pages and
        // map draw from it.
        waitFor(() -> screen.activity != null);
        settle(2000);
        return screen;
    }

    /** The fragment on the given page, after the pager has scrolled there. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(ActivityActivity screen, int index) {
        settle(1000);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_pager);
        // instantiateItem returns the fragment the adapter holds for that position or creates one;
        // the cast is unchecked, so a wrong type fails at the caller.
        return (T) pager.getAdapter().instantiateItem(pager, index);
    }

    /** maria's run along the seeded park route with a heart-rate strap: 120 rising to 170 bpm. */
    protected int addHeartRateRun() {
        // Eleven samples from 120 to 170 in steps of 5, since 120 + 5 × 10 = 170.
        double[] bpm = new double[11];
        for (int k = 0; k < bpm.length; k++) {
            bpm[k] = 120 + 5 * k;
        }
        // Start time in epoch seconds, one hour before now.
        long start = System.currentTimeMillis() / 1000 - 3600;
        return server.addActivity(1, "Run", "Strap run", start,
                new double[][] {{47.03, 8.0, 450}, {47.03, 8.0213, 453}, {47.042, 8.0213, 513}}, 1200, bpm);
    }

    /** The screen's options menu as the action bar holds it, made if the bar has not made it yet. */
    protected static Menu menu(android.app.Activity screen) {
        // The action bar helper and its menu field are reached by reflection; if the menu is still
        // null, invalidating the options menu makes the bar build it.
        Object bar = ReflectionHelpers.callInstanceMethod(screen, "getSherlock");
        if (ReflectionHelpers.getField(bar, "mMenu") == null) {
            screen.invalidateOptionsMenu();
            settle(100);
        }
        // unwrap gives the platform Menu behind the wrapper, so tests can call
        // performIdentifierAction and findItem on it.
        return ReflectionHelpers.<MenuWrapper>getField(bar, "mMenu").unwrap();
    }

    protected Intent nextStarted(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
