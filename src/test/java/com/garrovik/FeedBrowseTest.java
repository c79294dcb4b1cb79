/*
 * Browses the feed as a signed-in athlete. Tab buttons move the pager between the following, own
 * and club pages, and the club panel opens a picker that replaces the club page's rows and stores
 * the chosen club. Refreshing and reaching the list end load more rows from the server. Prompts
 * for a new athlete, a signed-out user, friend search and a lapsed premium each start a named
 * screen. Each signed-in test starts from openFeed in FeedTestBase, which waits for the first
 * page.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.run.R;
import com.garrovik.ui.ActivitiesListFragment;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.ui.StravaTabGroup;

/** Job 8: the feed's pages, refresh, more pages, the club picker and the feed's prompts. */
public class FeedBrowseTest extends FeedTestBase {

    @Test
    public void followingYouAndClubPages() {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        // Maria follows Tom; Lena's run is not in her feed
        assertTitles(List.of("Morning ride", "Hill repeats", "Easy run", "Lake loop"), page(feed, 0));

        // The group's children, in order, select pages 0, 1 and 2.
        StravaTabGroup tabs = (StravaTabGroup) feed.findViewById(R.id.feed_clubs_radio_group);
        ((RadioButton) tabs.getChildAt(1)).performClick();
        assertEquals(1, feed.pager.getCurrentItem());
        // The own page holds only the signed-in athlete's two activities.
        assertTitles(List.of("Hill repeats", "Easy run"), page(feed, 1));

        ((RadioButton) tabs.getChildAt(2)).performClick();
        ActivitiesListFragment club = page(feed, 2);
        assertTitles(List.of("Morning ride", "Hill repeats", "Easy run", "Lake loop"), club);
        assertTrue(texts(feed).contains("[Lakeside Riders]"));

        club.getView().findViewById(R.id.feed_club_panel_text).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the second entry switches clubs; the page then lists that club's activities and
        // the user keeps club id 2 as the latest choice.
        shadowOf(picker.getListView()).performItemClick(1);
        assertTitles(List.of("Hill repeats", "Park run", "Easy run"), club);
        assertEquals(Integer.valueOf(2), app.getUser().getMostRecentlySelectedClubId());
    }

    @Test
    public void refreshShowsNewActivities() {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        // A run 600 s old is newer than every seeded activity, so after the refresh it must be the
        // first row.
        server.addActivity(2, "Run", "Evening run", System.currentTimeMillis() / 1000 - 600, ROUTE, 600);
        shadowOf(feed).clickMenuItem(R.id.itemMenuRefresh);
        waitFor(() -> titles(page(feed, 0)).contains("Evening run"));
        assertEquals("Evening run", titles(page(feed, 0)).get(0));
    }

    @Test
    public void theListEndLoadsTheNextPage() {
        // Thirty rides one day apart, the newest 20 days old, so all sort below the seeded four.
        long day = 86400, start = System.currentTimeMillis() / 1000 - 20 * day;
        for (int i = 0; i < 30; i++) {
            server.addActivity(2, "Ride", "Old ride " + i, start - i * day, ROUTE, 600);
        }
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        // the user scrolls down the first page (the list asks for more at most once a second)
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The feed stores its last load time under this key; waiting until more than 1000 ms have
        // passed lets the end-of-list load go ahead.
        waitFor(() -> System.currentTimeMillis() - prefs.getLong("pref.activities.lastrefresh.all", 0) > 1000);
        // the first page holds the 30 newest: the seeded four and 26 old rides
        List<String> first = titles(page(feed, 0));
        // 30 rows are the 4 seeded activities plus Old ride 0 to 25, so row 29 is Old ride 25.
        assertEquals(30, first.size());
        assertEquals("Old ride 25", first.get(29));
        // showing the last row asked for the activities before the oldest one shown
        waitFor(() -> titles(page(feed, 0)).size() == 34);
        assertEquals("Old ride 29", titles(page(feed, 0)).get(33));
        // The request for more carries a before= bound taken from the oldest row shown.
        assertTrue(server.received().stream().anyMatch(r -> r.startsWith("GET /api/v3/activities/following?hl=en_US&before=")));
    }

    @Test
    public void friendPromptOpensTheSearch() {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        View prompt = feed.findViewById(R.id.feed_prompt);
        assertTrue(texts(feed).contains("[Find your friends]"));
        prompt.findViewById(R.id.info_box_h_button_two_orange).performClick();
        // next checks that the started intent targets that class.
        next(feed, AthleteSearchActivity.class);
        // shown once only
        assertFalse(app.getUser().shouldShowFriendAwareness());
    }

    @Test
    public void anEmptyFeedOffersToFindAthletes() {
        // A new athlete who follows nobody gets an empty first page with a button that opens the
        // search.
        server.createAthlete("new@example.com", "secret1", "Nina", "New");
        FeedActivity feed = openFeed("new@example.com", "secret1");
        View empty = page(feed, 0).getView().findViewById(R.id.activity_list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.findViewById(R.id.feed_empty_button_0).performClick();
        next(feed, AthleteSearchActivity.class);
    }

    @Test
    public void loggedOutTheFeedOffersToSignUp() {
        // Built without signIn, so no user is signed in: the pager is hidden and the empty panel
        // offers sign up.
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, NavigationUtils.createTabIntent(NavTab.ACTIVITY, app)).setup().get();
        View empty = feed.findViewById(R.id.feed_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, feed.pager.getVisibility());
        assertTrue(texts(feed).startsWith("[Welcome][Sign up to keep your activities and follow other athletes.][Record an activity][Sign up]"));
        empty.findViewById(R.id.feed_empty_button_1).performClick();
        next(feed, SignupActivity.class);
    }

    @Test
    public void aLapsedPremiumIsAskedToRenew() {
        // Athlete 2's premium ended 3 × 86400 s ago, which makes the feed show the expiry notice.
        server.setAthleteField(2, "premium_expiration_date", System.currentTimeMillis() / 1000 - 3 * 86400);
        FeedActivity feed = openFeed(TOM, TOM_PASSWORD);
        View notice = feed.findViewById(R.id.feed_expiration);
        assertTrue(texts(feed).contains("[Your premium membership has ended][Renew to keep your premium features.]"));
        notice.findViewById(R.id.info_box_h_button_one).performClick();
        next(feed, PremiumActivity.class);
        // Starting the renewal also hides the notice.
        assertEquals(View.GONE, notice.getVisibility());
    }

    /**
     * Two points 0.01 degrees of longitude apart at heights 430 and 432, used where only a ride's
     * date matters.
     */
    private static final double[][] ROUTE = {{47.0, 8.0, 430}, {47.0, 8.01, 432}};
}
