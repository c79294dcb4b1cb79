/*
 * Checks how the splash launcher routes. Logged out, it shows Explore and Sign up buttons and
 * starts nothing by itself; logged in, it hides the buttons and after a short wait opens the
 * record screen with the live upsell the first time, then the feed or the start screen named by
 * the pref.start_activity preference. Without the maps package it shows dialog 987, whose positive
 * button opens the store page of that package. The routed helper builds a fresh splash each time
 * and consumes the intent it starts.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garrovik.run.R;
import com.garrovik.service.StravaActivityService;

/** Job 1: the launcher routes by login state and the start screen the preferences name. */
public class StartLauncherTest extends AppTestBase {

    @Test
    public void loggedOutShowsExploreAndSignUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1.5 s covers the splash's wait, so the assertion below proves that nothing was started,
        // not merely that nothing was started yet.
        settle(1500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons).getVisibility());
        assertTrue(texts(splash), texts(splash).contains("[Explore][Sign up]"));
        assertTrue(shadowOf(splash).peekNextStartedActivity() == null);

        // Each click queues one started intent and next consumes it, so the sign-up check after it
        // sees only the sign-up start.
        splash.findViewById(R.id.splash_explore_button).performClick();
        next(splash, app.getExploreActivityClass());
        splash.findViewById(R.id.splash_signup_button).performClick();
        next(splash, SignupActivity.class);
    }

    @Test
    public void loggedInOpensRecordWithUpsellOnceThenTheChosenStartScreen() {
        signIn(TOM, TOM_PASSWORD);
        bindable(StravaActivityService.class);
        Intent first = routed();
        assertEquals(NewRideActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("showLiveUpsellInfo", false));
        // Setting up the record screen with that intent marks the upsell as seen, which the next
        // assertion reads from the user.
        Robolectric.buildActivity(NewRideActivity.class, first).setup();
        assertTrue(app.getUser().hasUserSeenLivePremiumUpsell());

        // With the upsell already seen and no start screen preference set, the second route goes
        // to the feed.
        assertEquals(FeedActivity.class.getName(), routed().getComponent().getClassName());
        // Naming "record" brings the record screen back, this time without the upsell extra.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref.start_activity", "record").commit();
        Intent record = routed();
        assertEquals(NewRideActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(!record.hasExtra("showLiveUpsellInfo"));
    }

    @Test
    public void withoutTheMapsAppTheLauncherOffersItsStorePageInstead() {
        shadowOf(app.getPackageManager()).removePackage("com.google.android.apps.maps");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The missing maps package alone is enough for the splash to ask for dialog 987 during
        // setup.
        assertEquals(987, (int) shadowOf(splash).getLastShownDialogId());
        // Robolectric's showDialog asks only onCreateDialog(int), so the dialog is made as Android would
        AlertDialog dialog = (AlertDialog) splash.onCreateDialog(987, null);
        dialog.show();
        assertEquals(app.getString(R.string.splash_need_maps_body), shadowOf(dialog).getMessage().toString());
        // The buttons stay hidden while the dialog asks for the maps app.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_buttons).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling runs the click's posted work before the started intent is read.
        settle(0);
        assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    /** Starts the launcher logged in and returns the screen it opens after its short wait. */
    private Intent routed() {
        // A new splash for each call, so each route is decided again from the current user state
        // and preferences.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Logged in, the buttons are never shown.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_buttons).getVisibility());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNext removes the intent, so a later call does not see this one.
        return shadowOf(splash).getNextStartedActivity();
    }
}
