/*
 * Drives the athlete-list screen's following and followers pages and the list of athletes on the
 * same activity, pressing each row's follow button and answering its confirm dialog. Rows are
 * found by their shown name after every change, because the list redraws once the server answers;
 * the server's follow records confirm each outcome. Holding the server's lock delays its answers,
 * so a request still under way can be observed.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

/** Job 13: following and followers from a profile, also-on-this-activity; follow, unfollow, accept, reject. */
public class PeopleListTest extends FeedTestBase {

    /** Opens one's own profile from the navigation and taps its followers count. */
    private AthleteListActivity openFollowers() {
        // The home activity is built from a profile tab intent and cast to the profile screen; its
        // followers count is tapped only once its athlete has loaded.
        ProfileActivity profile = (ProfileActivity) Robolectric.buildActivity(app.getHomeActivityClass(),
                NavigationUtils.createTabIntent(NavTab.PROFILE, app)).setup().get();
        waitFor(() -> profile.athlete != null);
        profile.findViewById(R.id.profile_followers).performClick();
        return next(profile, AthleteListActivity.class);
    }

    /** The row of the named athlete on the list's page (waits for it). */
    private static View row(AthleteListActivity lists, int page, String name) {
        // As the tests use them, page 0 lists the athletes followed and page 1 the followers.
        ViewGroup list = (ViewGroup) lists.getFragmentAt(page).getView().findViewById(R.id.athlete_list);
        // A one-element array carries the match out of the lambda, which may only capture
        // effectively final locals.
        View[] found = new View[1];
        // Polls until a row with exactly that name is drawn; rows without a name view are skipped.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = (TextView) list.getChildAt(i).findViewById(R.id.athlete_list_item_name);
                if (t != null && t.getText().toString().equals(name)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The action the row's follow button offers ("" while a request is under way). */
    private static String action(View row) {
        // String.valueOf turns a missing description into the text null instead of throwing.
        return String.valueOf(row.findViewById(R.id.social_button_button).getContentDescription());
    }

    /** Taps the row's follow button and answers its question, if it asks one. */
    private static void tapSocial(View row, int answer) {
        row.findViewById(R.id.social_button_button).performClick();
        // DialogInterface button constants are nonzero, so 0 means the tap opens no dialog.
        if (answer != 0) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        }
    }

    @Test
    public void followAndUnfollow() {
        signIn(MARIA, MARIA_PASSWORD);
        AthleteListActivity lists = openFollowers();
        // The list opens on page 1, the followers, because the profile's followers count was
        // tapped.
        assertEquals(1, lists.pager.getCurrentItem());
        View lena = row(lists, 1, "Lena Frei");
        // Lena approves her followers: following her is a request
        assertEquals("Request to follow", action(lena));
        // Athlete 3 approves followers, so the follow stays pending on the server and the button
        // then offers to cancel.
        tapSocial(lena, 0);
        waitFor(() -> "pending".equals(server.followStatus(1, 3)));
        // The row is looked up again because the list redraws after the answer.
        waitFor(() -> "Cancel request".equals(action(row(lists, 1, "Lena Frei"))));

        View tom = row(lists, 0, "Tom Berger");
        assertEquals("Unfollow", action(tom));
        // Unfollowing asks for confirmation; the positive button confirms, after which the server
        // has no follow from 1 to 2.
        tapSocial(tom, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.followStatus(1, 2) == null);
    }

    /** A follow under way keeps its spinner showing when the list redraws for another follow's answer. */
    @Test
    public void followUnderWayKeepsItsSpinner() throws Exception {
        int anna = server.createAthlete("anna@example.com", "secret1", "Anna", "Alt");
        int ben = server.createAthlete("ben@example.com", "secret1", "Ben", "Bach");
        // Both new athletes follow athlete 1, so they appear among the followers.
        server.follow(anna, 1);
        server.follow(ben, 1);
        signIn(MARIA, MARIA_PASSWORD);
        AthleteListActivity lists = openFollowers();
        tapSocial(row(lists, 1, "Anna Alt"), 0);
        // The first follow must reach the server before the lock is taken, or its answer would be
        // held up too.
        while (server.followStatus(1, anna) == null) {
            Thread.sleep(10);
        }
        synchronized (server) { // Ben's follow stays unanswered while Anna's answer redraws the list
            tapSocial(row(lists, 1, "Ben Bach"), 0);
            // Once the first row's action text is no longer empty, its answer has redrawn the
            // list; the second row, redrawn in the same pass, must still show its button and
            // spinner.
            waitFor(() -> !action(row(lists, 1, "Anna Alt")).isEmpty());
            View button = row(lists, 1, "Ben Bach").findViewById(R.id.athlete_list_item_social_button);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(View.VISIBLE, button.findViewById(R.id.social_button_progressbar).getVisibility());
        }
        // After the lock is released the second follow completes and is accepted at once.
        waitFor(() -> "Unfollow".equals(action(row(lists, 1, "Ben Bach"))));
        assertEquals("accepted", server.followStatus(1, ben));
    }

    @Test
    public void acceptAndRejectRequests() throws Exception {
        int nina = server.createAthlete("nina@example.com", "secret1", "Nina", "Neu");
        int otto = server.createAthlete("otto@example.com", "secret1", "Otto", "Ost");
        // Both send follow requests to athlete 3, who approves followers, so they show as
        // requests.
        as(nina, "POST", "athletes/3/follow", null);
        as(otto, "POST", "athletes/3/follow", null);
        signIn("lena@example.com", "password3");
        AthleteListActivity lists = openFollowers();
        View request = row(lists, 1, "Nina Neu");
        assertEquals("Respond to request", action(request));
        // The positive answer accepts, after which the row offers to follow back.
        tapSocial(request, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "accepted".equals(server.followStatus(nina, 3)));
        // the list shows Nina as a follower Lena may follow back
        waitFor(() -> "Follow".equals(action(row(lists, 1, "Nina Neu"))));
        // The negative answer rejects, which removes the follow record.
        tapSocial(row(lists, 1, "Otto Ost"), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> server.followStatus(otto, 3) == null);
    }

    @Test
    public void alsoOnThisActivity() {
        // One hour ago, in epoch seconds.
        long start = System.currentTimeMillis() / 1000 - 3600;
        // Two points on one latitude, 0.02 degrees of longitude apart, about 1515 m at 47.1
        // degrees, with 10 m of climb: shown as 1.51 km and 10 m.
        double[][] route = {{47.1, 8.1, 400}, {47.1, 8.12, 410}};
        int ride = server.addActivity(1, "Ride", "Group ride", start, route, 900);
        // A second athlete rides the same route a minute later, so he is listed as also on this
        // activity.
        server.addActivity(2, "Ride", "Group ride", start + 60, route, 900);
        signIn(MARIA, MARIA_PASSWORD);
        // the extras the activity screen puts on its "also on this activity" intent
        Intent related = new Intent(app, AthleteListActivity.class).putExtra("athlete_list_type_extra", new int[] {1})
                .putExtra("rideId", ride).putExtra("rideType", "Ride");
        // The list is built directly from the intent rather than by tapping through the activity
        // screen.
        AthleteListActivity lists = Robolectric.buildActivity(AthleteListActivity.class, related).setup().get();
        View tom = row(lists, 0, "Tom Berger");
        assertEquals("[Athlete you follow][1][Tom Berger][Group ride][1.51][KM][Distance][10][M][Elevation gain]", shown(tom));
        assertEquals("Unfollow", action(tom));
    }
}
