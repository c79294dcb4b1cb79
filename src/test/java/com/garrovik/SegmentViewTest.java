/*
 * Opens one ride segment from the explore map and checks what a premium and a non-premium athlete
 * see on its summary, efforts and leaderboard pages. It also checks that a lost-crown notification
 * shows a non-premium athlete only the new holder's effort. openChapelHill reuses the explore
 * helpers, switches the search to rides and opens the second marker's callout. What appears
 * depends on the signed-in account, so each test signs in before opening the segment, and the
 * pages are polled because they load asynchronously.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.run.R;

/** Job 34: a segment's summary, efforts and leaderboard with its filters; what stays premium-only. */
public class SegmentViewTest extends AppTestBase {

    /** Explore (runs, then rides) and the Chapel Hill Climb callout. */
    private SegmentActivity openChapelHill() {
        RunSegmentExploreActivity explore = SegmentExploreTest.openExplore(this);
        GoogleMap map = explore.mapFragment.getMap();
        waitFor(() -> map.getMarkers().size() == 2);
        explore.findViewById(R.id.explore_tab_filter).performClick();
        ((ViewGroup) explore.findViewById(R.id.segment_explore_type_radio_group)).getChildAt(1).performClick();
        // Waiting on the second marker's name makes sure the ride markers, not the earlier run
        // markers, are the ones opened.
        waitFor(() -> map.getMarkers().size() == 2 && SegmentExploreTest.calloutName(map, map.getMarkers().get(1)).equals("Chapel Hill Climb"));
        SegmentExploreTest.openCallout(map, map.getMarkers().get(1));
        SegmentActivity segment = next(explore, SegmentActivity.class);
        waitFor(() -> segment.segment != null);
        settle(200);
        return segment;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void premiumAthleteSeesSummaryEffortsAndRefiltersTheBoard() {
        signIn(MARIA, MARIA_PASSWORD);
        SegmentActivity segment = openChapelHill();
        assertTrue(texts(segment.getSummaryFragment().getView()).contains("[Chapel Hill Climb]"));

        segment.findViewById(R.id.segment_efforts_button).performClick();
        waitFor(() -> texts(segment.getEffortsFragment().getView()).contains("[07:20]"));
        assertFalse(texts(segment.getEffortsFragment().getView()).contains("Go premium"));

        // the board opens on the athlete's own gender: Maria alone
        segment.findViewById(R.id.segment_leaderboard_button).performClick();
        View board = segment.getLeaderboardFragment().getView().findViewById(R.id.segment_leaderboard_fragment_overall_layout);
        waitFor(() -> texts(board).contains("[Maria Keller]"));
        assertFalse(texts(board).contains("Tom Berger"));

        Dialog filter = openFilter(board);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.segment_leaderboard_fragment_filter_options_age_selector).getVisibility());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.segment_leaderboard_fragment_filter_options_weight_selector).getVisibility());
        filter.findViewById(R.id.segment_leaderboard_fragment_filter_options_gender_selector).performClick();
        AlertDialog genders = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming with this item chosen reloads the board with every athlete.
        shadowOf(genders).clickOnItem(0); // All
        filter.findViewById(R.id.segment_leaderboard_fragment_filter_options_confirm).performClick();

        waitFor(() -> texts(board).contains("[Tom Berger]"));
        String rows = texts(board);
        assertTrue(rows, rows.indexOf("[Maria Keller]") < rows.indexOf("[Tom Berger]") && rows.contains("[7:50]"));
        // The exact request line, ending in a space, carries no parameter beyond hl and per_page,
        // so no gender filter was sent.
        assertTrue(server.received().contains("GET /api/v3/segments/2/leaderboard?hl=en_US&per_page=50 "));
        // each row shows its whole time (drawn text measures as on a device)
        ViewGroup table = (ViewGroup) board.findViewById(R.id.segment_leaderboard_fragment_table_contents);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            TextView time = (TextView) row.findViewById(R.id.segment_leaderboard_fragment_row_time);
            // The time's right edge is its left plus its left padding plus the measured text
            // width, and it must not pass the row's inner right edge.
            assertTrue(time.getText() + " is cut", time.getLeft() + time.getPaddingLeft() + time.getPaint().measureText(time.getText().toString())
                    <= row.getWidth() - row.getPaddingRight());
        }
    }

    @Test
    public void otherAthleteGetsTheUpsellsAndNoAgeOrWeightFilters() {
        signIn(TOM, TOM_PASSWORD);
        SegmentActivity segment = openChapelHill();

        segment.findViewById(R.id.segment_efforts_button).performClick();
        waitFor(() -> texts(segment.getEffortsFragment().getView()).contains("[07:50]"));
        assertTrue(texts(segment.getEffortsFragment().getView()).contains("[Go premium to see the comparison]"));

        segment.findViewById(R.id.segment_leaderboard_button).performClick();
        View board = segment.getLeaderboardFragment().getView().findViewById(R.id.segment_leaderboard_fragment_overall_layout);
        waitFor(() -> texts(board).contains("[Tom Berger]"));
        Dialog filter = openFilter(board);
        // For this athlete the age and weight selectors are GONE rather than merely hidden, and
        // the premium notice is visible instead.
        assertEquals(View.GONE, filter.findViewById(R.id.segment_leaderboard_fragment_filter_options_age_selector).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.segment_leaderboard_fragment_filter_options_weight_selector).getVisibility());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.activity_need_premium_text).getVisibility());
    }

    @Test
    public void stolenCrownShowsNonPremiumOnlyTheHoldersEfforts() {
        // the notification of a lost crown opens the segment with the new holder
        signIn(TOM, TOM_PASSWORD);
        // Extras as the lost-crown notification sets them: the segment id, the new holder's
        // athlete id and the ride type.
        Intent lost = new Intent(app, SegmentActivity.class).putExtra("segmentId", 2).putExtra("kom_stolen_by_athlete_id", 1)
                .putExtra("segmentType", "Ride");
        // Built straight from the intent, without the explore path, as a notification tap would
        // open it.
        SegmentActivity segment = Robolectric.buildActivity(SegmentActivity.class, lost).setup().get();
        waitFor(() -> segment.segment != null && texts(segment.getEffortsFragment().getView()).contains("[07:20]"));
        // The signed-in athlete's own 07:50 must not show beside the holder's 07:20.
        assertFalse(texts(segment.getEffortsFragment().getView()).contains("[07:50]"));
        // No efforts request may be sent for athlete 2, the signed-in account.
        assertFalse(server.received().stream().anyMatch(r -> r.contains("athlete_efforts") && r.contains("athlete_id=2")));
    }

    private static Dialog openFilter(View board) {
        // The filter button opens a dialog, and the latest dialog is taken as the filter.
        board.findViewById(R.id.segment_leaderboard_fragment_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

}
