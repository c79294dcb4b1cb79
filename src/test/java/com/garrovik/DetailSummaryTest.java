/*
 * Checks the summary page of one activity: its kudos, comment and related-athlete counts, a
 * calories stat, a single route line on the map, the screen closing itself for an unknown id, and
 * the static rule that picks which effort to highlight. Screens are opened through DetailTestBase,
 * and text reads one TextView's string under a root view.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Pair;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.android.gms.maps.SupportMapFragment;
import com.garrovik.data.Effort;
import com.garrovik.run.R;

/** Job 17: the summary page of one activity, opened from a feed row. */
public class DetailSummaryTest extends DetailTestBase {

    @Test
    public void showsStatsMapAndSocialCounts() throws Exception {
        signIn(MARIA, MARIA_PASSWORD);
        // Athlete 2 gives one kudos and one comment before the screen opens, so both counters read
        // 1.
        as(2, "POST", "activities/102/kudos", null);
        as(2, "POST", "activities/102/comments", "{\"text\":\"Nice one\"}");
        // tom ran the same route at the same time: a related athlete
        long start = java.time.Instant.parse(server.activity(102).get("start_date").getAsString()).getEpochSecond();
        // Athlete 2's run starts 60 s after activity 102 on a 0.0213-degree eastward leg, and the
        // page counts it as the one related activity.
        server.addActivity(2, "Run", "Along", start + 60, new double[][] {{47.03, 8.0, 450}, {47.03, 8.0213, 453}}, 600);

        ActivityActivity screen = open(102, "Run", 1);
        View summary = this.<ActivitySummaryFragment>page(screen, 0).getView();
        String shown = texts(summary);
        assertTrue(shown, shown.contains("[Easy run]") && shown.contains("Maria Keller"));
        assertEquals("1", text(summary, R.id.activity_summary_fragment_main_social_kudos));
        assertEquals("1", text(summary, R.id.activity_summary_fragment_main_social_comments));
        assertEquals("1", text(summary, R.id.activity_summary_fragment_main_related_count));
        // her 58 kg over the run's 2.95 km
        assertEquals("171", text(summary.findViewById(R.id.activity_summary_fragment_calories), R.id.stat_value));
        // The map fragment belongs to the activity, not the summary page, so it is looked up
        // through the activity's fragment manager; one polyline means the route was drawn once.
        SupportMapFragment map = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.activity_map_fragment);
        assertEquals(1, map.getMap().getPolylines().size());
    }

    @Test
    public void unknownActivityClosesTheScreen() {
        signIn(MARIA, MARIA_PASSWORD);
        // Id 999 is not on the server, so the screen finishes itself and its activity field stays
        // null.
        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class,
                new Intent(app, ActivityActivity.class).putExtra("rideId", 999).putExtra("rideType", "Run")).setup().get();
        waitFor(screen::isFinishing);
        assertNull(screen.activity);
    }

    @Test
    public void highlightPrefersTheBestOverallRankOverPersonalRecords() {
        Effort[] segments = {effort(0, 2), effort(5, 0), effort(3, 1)};
        // Among overall ranks 0, 5 and 3, rank 3 (segments[2]) wins over the personal record from
        // the first array, and the pair's first value is 4 for this case; 0 is passed over as no
        // rank.
        Pair<Integer, Effort> pick = ActivitySummaryFragment.pickHighlightEffort(new Effort[] {effort(0, 1)}, segments);
        assertEquals(4, pick.first.intValue());
        assertSame(segments[2], pick.second);
        // without an overall rank, a best effort's record may be featured
        Effort best = effort(0, 1);
        // When no segment effort has a nonzero overall rank, the best-effort array's record is
        // picked instead.
        assertSame(best, ActivitySummaryFragment.pickHighlightEffort(new Effort[] {best}, new Effort[] {effort(0, 2)}).second);
    }

    /**
     * Sets only the overall rank and the personal-record rank, the two values the highlight rule
     * compares.
     */
    private static Effort effort(int kom, int pr) {
        Effort effort = new Effort();
        effort.setKOMRank(kom);
        effort.setPRRank(pr);
        return effort;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view has that id.
     */
    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
