/*
 * Opens the challenge screen the way a user does, through the challenges tab, the other sports
 * list and a tapped row, using the helpers of ChallengeScreens. It then checks what the screen
 * shows and how joining and leaving reach the test ApiServer. Each test logs in as a seeded
 * athlete, waits for the screen's background loads with waitFor, and reads the screen through
 * texts, so the expectations are bracketed texts in layout order. The last test stops the server
 * to see a join fail.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.run.R;
import com.garrovik.ui.NavTab;

/** Job 39: one challenge, as a row of the challenges tab opens it. */
public class ChallengeIndividualTest extends ChallengeScreens {

    /**
     * Waits for the tab to list Run 50 km before switching to other sports, so the tap comes after
     * the list has loaded.
     */
    private ChallengeIndividualActivity openChallenge(String email, String password, String name) {
        ChallengesActivity challenges = openTab(email, password, NavTab.CHALLENGES, ChallengesActivity.class);
        waitFor(() -> texts(challenges).contains("Run 50 km"));
        challenges.findViewById(R.id.challenges_other_sports).performClick();
        tapRow(challenges, name);
        return open(challenges, ChallengeIndividualActivity.class);
    }

    @Test
    public void showsOverallAndFollowingLeaderboardsAndFriends() {
        // Lena follows Maria, not Tom; both ride in "Ride 100 km"
        ChallengeIndividualActivity screen = openChallenge("lena@example.com", "password3", "Ride 100 km");
        // More than one child means the table holds data rows beyond its header row.
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.challenge_individual_overall_leaderboard_table)).getChildCount() > 1);
        String overall = texts(screen);
        // Ranks follow distance: Tom with 4 km ranks 1 and Maria with 3 km ranks 2.
        assertTrue(overall, overall.contains("[2 athletes have joined][Overall][Following][Rank][Athlete][Distance][1][Tom Berger][4 km][2][Maria Keller][3 km]"));
        // the friends taking part: Maria's face
        assertNotNull(screen.findViewById(R.id.challenge_individual_facequeue).findViewWithTag(1));
        assertEquals(null, screen.findViewById(R.id.challenge_individual_facequeue).findViewWithTag(2));

        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.challenge_individual_leaderboard_tabs);
        // The second tab shows the following leaderboard, whose table fills separately.
        tabs.getChildAt(1).performClick();
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.challenge_individual_following_leaderboard_table)).getChildCount() > 1);
        String following = texts(screen);
        // Maria keeps her overall rank 2 there, and Tom, whom Lena does not follow, is absent.
        assertTrue(following, following.contains("[Rank][Athlete][Distance][2][Maria Keller][3 km]"));
        assertFalse(following, following.contains("Tom"));
    }

    @Test
    public void joinsSharesAndLeaves() {
        ChallengeIndividualActivity screen = openChallenge(TOM, TOM_PASSWORD, "Run 50 km");
        waitFor(() -> texts(screen).contains("[Join]"));
        screen.findViewById(R.id.challenge_join_button_button).performClick();
        // The joined dialog appears once the join call has returned, and only then is the server's
        // member list checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The server's members of challenge 2 now include Tom's id 2.
        assertTrue(server.challengeMembers(2).contains(2));
        // now a participant, Tom sees his rank and total instead of the join button
        assertTrue(texts(screen), texts(screen).contains("[2 of 2][Your rank][0 km][Your distance]"));
        assertFalse(texts(screen), texts(screen).contains("[Join]"));

        Dialog joined = ShadowDialog.getLatestDialog();
        // The title counts Tom and the one athlete who had joined before him.
        assertEquals("You and 1 other athlete have joined", ((TextView) joined.findViewById(R.id.challenge_joined_title)).getText().toString());
        joined.findViewById(R.id.challenge_joined_share_button).performClick();
        // The started intent wraps the share intent in its EXTRA_INTENT, which carries the text to
        // share.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I joined the Run 50 km challenge: https://m.sportsapp.example/challenges/run-50-km",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Leaving goes through the menu and a confirmation accepted with its positive button; the
        // Join button coming back shows that the screen took the leave.
        shadowOf(screen).clickMenuItem(R.id.itemMenuLeaveChallenge);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(screen).contains("[Join]"));
        assertFalse(server.challengeMembers(2).contains(2));
    }

    @Test
    public void aJoinThatCannotReachTheServerShowsTheErrorAndOffersJoinAgain() {
        ChallengeIndividualActivity screen = openChallenge(TOM, TOM_PASSWORD, "Run 50 km");
        waitFor(() -> texts(screen).contains("[Join]"));
        // With the server stopped, the join request cannot connect.
        server.stop();
        screen.findViewById(R.id.challenge_join_button_button).performClick();
        // The Join button disappears at once on the click, before any answer comes.
        assertFalse(texts(screen).contains("[Join]"));
        waitFor(() -> texts(screen).contains("[Join]"));
        // The error texts come first on the screen, and no joined dialog was shown.
        assertTrue(texts(screen), texts(screen).startsWith("[The server is not responding][Please try again later.]"));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
