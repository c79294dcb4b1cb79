/*
 * Checks the challenges tab for a signed-in athlete and for a logged-out visitor. For the
 * signed-in athlete, the tab shows his joined challenge with rank, days left and distance, and
 * lists the app's own sport challenges, while other sports stay hidden until the toggle is tapped.
 * Tapping a pending row starts the challenge screen with the challenge's id. The logged-out
 * visitor reaches the same tab through explore, but a row tap raises a dialog instead of opening
 * the challenge, and its positive button starts sign-up.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

/** Job 38: the challenges tab lists the relevant challenges; a row opens its challenge. */
public class ChallengesTest extends ChallengeScreens {

    @Test
    public void listsJoinedRunAndOtherSportsChallengesAndOpensOne() {
        ChallengesActivity screen = openTab(TOM, TOM_PASSWORD, NavTab.CHALLENGES, ChallengesActivity.class);
        // The list comes from the server, so the test waits for a row it knows before reading all
        // texts at once.
        waitFor(() -> texts(screen).contains("Run 50 km"));
        String shown = texts(screen);
        // Tom rides in "Ride 100 km": it is under his challenges, with his rank and distance so far
        assertTrue(shown, shown.contains("[Your challenges][Ride 100 km][1 of 2][20 days left][4 km]"));
        // the run challenge is in the app's own sport's list; the ride time trial is behind the toggle
        assertTrue(shown, shown.contains("[Run 50 km][Run 50 km this month][Ends in 20 days]"));
        // Before the toggle, the ride time trial must not be in the list at all.
        assertFalse(shown, shown.contains("Chapel Hill"));
        // The other-sports toggle adds the rows of other sports to the same screen, with no new
        // activity.
        screen.findViewById(R.id.challenges_other_sports).performClick();
        assertTrue(texts(screen), texts(screen).contains("Chapel Hill Time Trial"));

        // The pending list's rows sit in its container, so the first child is the first row.
        ViewGroup pending = (ViewGroup) screen.findViewById(R.id.pending_challenges_listview)
                .findViewById(R.id.challenge_list_container);
        pending.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeIndividualActivity.class.getName(), opened.getComponent().getClassName());
        // The row's challenge is passed as the challengeId extra; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(2, opened.getIntExtra("challengeId", -1));
    }

    @Test
    public void loggedOutTapOnARowAsksToSignUp() {
        // logged out, the launcher offers explore; leaving its tour shows the navigation list
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        splash.findViewById(R.id.splash_explore_button).performClick();
        // Explore is started as the run variant of the segment explore screen, and the test holds
        // it through its parent type.
        SegmentExploreActivity explore = next(splash, RunSegmentExploreActivity.class);
        // The tour button ends explore's tour, after which the action bar's navigation list can be
        // used.
        explore.findViewById(R.id.tour_button).performClick();
        NavigationUtils.selectTab(explore.getSupportActionBar(), NavTab.CHALLENGES);
        settle(100);
        // Starts the challenges screen that the tab pick asked for.
        ChallengesActivity screen = next(explore, ChallengesActivity.class);
        waitFor(() -> texts(screen).contains("Run 50 km"));
        // Draining the pick's second report here keeps the null check below from seeing a stale
        // intent.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            continue; // Robolectric's spinner reports the pick twice
        }

        ViewGroup pending = (ViewGroup) screen.findViewById(R.id.pending_challenges_listview)
                .findViewById(R.id.challenge_list_container);
        pending.getChildAt(0).performClick();
        // Logged out, the tap starts no activity; it only shows the alert read on the next line.
        assertNull(shadowOf(screen).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the dialog's positive action time to start sign-up before the check.
        settle(10);
        assertEquals(SignupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
