/*
 * Logs Tom in and opens the feed until the database holds feed rows and athletes, then logs out
 * through the menu. It checks that the local tables are emptied, the user is logged out and the
 * feed finishes. The launcher that follows must show its welcome buttons and forward to no other
 * screen.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.run.R;

/** Job 6: log out from the menu. */
public class AccountLogoutTest extends AppTestBase {

    @Test
    public void logoutClearsTheUsersTablesAndTheLauncherShowsTheWelcomeScreen() {
        signIn(TOM, TOM_PASSWORD);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        SQLiteDatabase db = app.getRepository().getDb();
        // The feed fills FEED_ACTIVITY in the background; waiting for rows first lets the later
        // zero count prove that the logout deleted them.
        waitFor(() -> DatabaseUtils.queryNumEntries(db, "FEED_ACTIVITY") > 0);
        assertTrue(DatabaseUtils.queryNumEntries(db, "athletes") > 0);

        assertTrue(shadowOf(feed).clickMenuItem(R.id.itemMenuLogout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle(0);

        assertFalse(app.isLoggedIn());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "athletes"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "FEED_ACTIVITY"));
        assertTrue(feed.isFinishing());
        SplashActivity splash = next(feed, SplashActivity.class);
        // The launcher's buttons are checked only after the main clock has moved 1500 ms.
        settle(1500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons).getVisibility());
        assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
    }
}
