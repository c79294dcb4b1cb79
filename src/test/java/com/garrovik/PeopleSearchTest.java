/*
 * Opens the find-friends screen from the feed's prompt and tries each way to find people: a name
 * search sent to the server after typing, a Facebook login whose session is linked to the
 * signed-in athlete before friends are listed, and an email invite built as a chooser intent.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.garrovik.run.R;

/** Job 14: finding friends from the feed's prompt: by name, among Facebook friends, by email invite. */
public class PeopleSearchTest extends FeedTestBase {

    private AthleteSearchActivity openSearch() {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        // The second button in the feed's prompt box opens the search screen.
        feed.findViewById(R.id.feed_prompt).findViewById(R.id.info_box_h_button_two_orange).performClick();
        return next(feed, AthleteSearchActivity.class);
    }

    @Test
    public void searchByName() {
        AthleteSearchActivity search = openSearch();
        search.findViewById(R.id.athlete_search_button_name).performClick();
        AthleteListActivity lists = next(search, AthleteListActivity.class);
        // the search box opens with the list; typing three letters searches after a pause
        lists.searchEditText.setText("len");
        // The wait covers the pause after typing before the search is sent; three letters are
        // enough to start it.
        waitFor(() -> texts(lists).contains("[Athletes][1][Lena Frei][Hillview, Central]"));
        // The query reaches the server with the locale and the typed text.
        assertTrue(server.received().stream().anyMatch(r -> r.startsWith("GET /api/v3/athletes?hl=en_US&query=len")));
    }

    @Test
    public void facebookFriends() throws Exception {
        // Three Facebook users, two of them friends of the first; athlete 2 links his token, so
        // only he is already here.
        server.registerFacebookToken("fb-maria", "fbM", "Maria", "Keller");
        server.registerFacebookToken("fb-tom", "fbT", "Tom", "Berger");
        server.registerFacebookToken("fb-una", "fbU", "Una", "Ulm");
        server.addFacebookFriends("fbM", "fbT");
        server.addFacebookFriends("fbM", "fbU");
        as(2, "POST", "athlete/facebook", "{\"token\":\"fb-tom\"}");
        AthleteSearchActivity search = openSearch();
        search.findViewById(R.id.athlete_search_button_facebook).performClick();
        // The Facebook button only starts Facebook's login screen; its result is simulated below.
        assertEquals("com.facebook.LoginActivity", shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Facebook's login answers with an open session; the app links it and opens the friends list
        Session session = new Session.Builder(app).build();
        Session.setActiveSession(session);
        // Opening a session with a token valid for another hour, as a successful login would, lets
        // the app link the account.
        session.open(AccessToken.createFromExistingAccessToken("fb-maria", new Date(System.currentTimeMillis() + 3600_000L),
                new Date(), AccessTokenSource.TEST_USER, Arrays.asList("email")), null);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        // The server now maps the first Facebook user to athlete 1.
        assertEquals(Integer.valueOf(1), server.facebookAthlete("fbM"));
        AthleteListActivity lists = next(search, AthleteListActivity.class);
        waitFor(() -> texts(lists).contains(
                "[Facebook friends already here][1][Tom Berger][Lakeside, Central][Your Facebook friend][Invite Facebook friends][1][Una Ulm]"));
    }

    @Test
    public void inviteByEmail() {
        AthleteSearchActivity search = openSearch();
        search.findViewById(R.id.athlete_search_button_invite_email).performClick();
        Intent chooser = shadowOf(search).getNextStartedActivity();
        // The email intent is wrapped in a chooser, under EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Maria Keller invites you to join", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text carries a link to the inviting athlete's profile.
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("/athletes/1"));
    }
}
