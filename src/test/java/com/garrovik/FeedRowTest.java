/*
 * Tests a feed row's tap and its long-press menu. showYou switches to the own page, row and
 * longPress from FeedTestBase find a row by title and pick a menu entry, and each test checks the
 * started intent or server state and then what the row shows. The menu depends on who owns the
 * activity: another athlete's activity offers kudos, one's own offers photos, share and delete,
 * and a Facebook entry appears when that package is installed.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.garrovik.run.R;

/** Job 9: a feed row opens its activity; its long-press menu gives kudos, deletes and shares. */
public class FeedRowTest extends FeedTestBase {

    /** Shows the "You" page once its rows are there. */
    private static void showYou(FeedActivity feed) {
        // Page 1 is the signed-in athlete's own page; its rows may not exist until its load ends,
        // so the helper waits for a known title and then settles.
        feed.pager.setCurrentItem(1);
        waitFor(() -> titles(page(feed, 1)).contains("Hill repeats"));
        settle(500);
    }

    @Test
    public void tapOpensTheActivity() {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        View row = row(feed, "Morning ride");
        ListView list = (ListView) row.getParent();
        // performItemClick needs the row's adapter position, not its child index.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(ActivityActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(105, open.getIntExtra("rideId", 0));
        assertEquals("Ride", open.getStringExtra("rideType"));
    }

    @Test
    public void kudosOnAnotherAthletesActivity() {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        // The returned string lists the whole menu in order, so the kudos entry is shown to be
        // offered on another athlete's activity.
        assertEquals("[Open][Comments and kudos][Give kudos]", longPress(feed, "Morning ride", "Give kudos"));
        waitFor(() -> server.kudos(105).contains(1));
        waitFor(() -> "1".equals(((TextView) row(feed, "Morning ride").findViewById(R.id.feed_list_item_kudo_count)).getText().toString()));
        // given kudos are not offered again
        assertFalse(longPress(feed, "Morning ride", "Open").contains("Give kudos"));
        // the activity's screen shows them too
        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        waitFor(() -> "1".equals(((TextView) screen.findViewById(R.id.activity_summary_fragment_main_social_kudos)).getText().toString()));
    }

    @Test
    public void kudosThatCannotBeSentAreTakenBack() {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        // Stopping the server makes the kudos request fail.
        server.stop();
        longPress(feed, "Morning ride", "Give kudos");
        waitFor(() -> texts(feed).startsWith("[The server is not responding]"));
        // After the failure the local count is back to 0, and the row then hides its kudos count.
        assertEquals(0, app.getGateway().getActivity(105).getKudosCount());
        waitFor(() -> row(feed, "Morning ride").findViewById(R.id.feed_list_item_kudo_count).getVisibility() == View.GONE);
    }

    @Test
    public void deleteOwnActivity() {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        showYou(feed);
        // On an own activity the menu has no kudos entry but does have Delete.
        assertEquals("[Open][Photos][Comments and kudos][Share][Delete]", longPress(feed, "Hill repeats", "Delete"));
        waitFor(() -> !titles(page(feed, 1)).contains("Hill repeats"));
        // The activity is gone both on the server and from the local gateway.
        assertFalse(server.activityIds(1).contains(104));
        assertNull(app.getGateway().getActivity(104));
        assertEquals(List.of("Easy run"), titles(page(feed, 1)));
    }

    @Test
    public void shareOwnActivity() {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        showYou(feed);
        longPress(feed, "Hill repeats", "Share");
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The subject is My Ride plus the distance, 3.18 km for activity 104.
        assertEquals("My Ride: 3.18 km", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/activities/104"));
    }

    @Test
    public void postOwnActivityToFacebook() {
        // A package entry named com.facebook.katana is enough for the menu to offer Post to
        // Facebook.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        showYou(feed);
        longPress(feed, "Hill repeats", "Post to Facebook");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        Intent permissions = shadowOf(feed).getNextStartedActivity();
        assertEquals(FacebookPermissionsStubActivity.class.getName(), permissions.getComponent().getClassName());
        // Facebook's login comes back with the permission to post
        Session session = new Session.Builder(app).build();
        Session.setActiveSession(session);
        session.open(AccessToken.createFromExistingAccessToken("fb-token-1", new Date(System.currentTimeMillis() + 3600_000L),
                new Date(), AccessTokenSource.TEST_USER, Arrays.asList("publish_actions")), null);
        // The result is handed back to the feed as if the permission screen returned OK; the feed
        // then posts with the active session, which FeedTestBase clears after the test.
        shadowOf(feed).receiveResult(permissions, Activity.RESULT_OK, new Intent());
        waitFor(() -> !server.records("facebook_shares").isEmpty());
        assertEquals(104, server.records("facebook_shares").get(0).get("activity_id").getAsInt());
    }
}
