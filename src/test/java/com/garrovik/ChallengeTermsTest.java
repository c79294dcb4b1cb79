/*
 * Checks a joined challenge's detail pages: the user opens the challenges tab, taps the time trial
 * row and sees the challenge with her rank. She then taps the active challenge header and gets the
 * terms screen, whose four web views each hold their part of the HTML. Finally she leaves the
 * challenge from the menu and confirms, and the test waits until the server no longer lists her as
 * a member.
 */
package com.garrovik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garrovik.run.R;
import com.garrovik.ui.NavTab;

/** Job 40: a challenge's details and terms, from the header of a started challenge. */
public class ChallengeTermsTest extends ChallengeScreens {

    /**
     * Reads the HTML that the web view with this id last got through loadDataWithBaseURL, as
     * Robolectric's shadow records it; if the view was never loaded that way there is no record
     * and the call fails.
     */
    private static String html(ChallengeTermsActivity screen, int id) {
        return shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsTheTermsOfAJoinedChallengeAndLeavesIt() {
        ChallengesActivity challenges = openTab(MARIA, MARIA_PASSWORD, NavTab.CHALLENGES, ChallengesActivity.class);
        waitFor(() -> texts(challenges).contains("Chapel Hill Time Trial"));
        tapRow(challenges, "Chapel Hill Time Trial");
        // open waits for the challenge's loads, so the rank and attempts texts below are in place.
        ChallengeIndividualActivity challenge = open(challenges, ChallengeIndividualActivity.class);
        // a time trial counts Maria's attempts on the segment
        assertTrue(texts(challenge), texts(challenge).contains("[1 of 1][Your rank][1][Attempts]"));
        ((ViewGroup) challenge.findViewById(R.id.challenge_individual_active_challenge_container)).getChildAt(0).performClick();
        // The tap on the header's first child asked for the terms screen; this starts it.
        ChallengeTermsActivity screen = open(challenge, ChallengeTermsActivity.class);
        waitFor(() -> texts(screen).contains("Chapel Hill Time Trial"));
        // Each section is its own web view, so every check reads the HTML of one id.
        assertTrue(html(screen, R.id.challenges_terms_and_conditions_overview).contains("Ride the Chapel Hill Climb segment as fast as you can."));
        assertTrue(html(screen, R.id.challenges_terms_and_conditions_prize_info).contains("Bragging rights."));
        assertTrue(html(screen, R.id.challenges_terms_and_conditions_additional_info).contains("The leaderboard is final a day after the end date."));
        assertTrue(html(screen, R.id.challenges_terms_and_conditions_terms).contains("Your best time on the segment between the dates counts."));

        // The menu item asks before leaving: the alert's positive button confirms it.
        shadowOf(screen).clickMenuItem(R.id.itemMenuLeaveChallenge);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving is sent to the server in the background, so this polls until challenge 3's
        // member list no longer holds id 1.
        waitFor(() -> !server.challengeMembers(3).contains(1));
    }
}
