/*
 * Checks the achievements page of an activity's screen. Segment effort rows open the segment
 * screen with the effort's segment id, while the run's best efforts follow them with an icon and
 * can't be clicked. The page's second tab shows a splits table, and each split row opens or closes
 * a detail overlay on tap.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import com.garrovik.data.Effort;
import com.garrovik.run.R;

/** Job 18: the achievements and splits page. */
public class DetailAchievementsTest extends DetailTestBase {

    @Test
    public void effortRowOpensSegmentAndSplitRowTogglesDetail() {
        signIn(MARIA, MARIA_PASSWORD);
        // Opens activity 102 through the detail base's helper, which returns the activity screen.
        ActivityActivity screen = open(102, "Run", 1);
        screen.findViewById(R.id.activity_achievements_button).performClick();
        // The achievements button switches the screen's pages to page 1, and the fragment's view
        // is the root for every lookup below.
        View root = this.<ActivityAchievementsSegmentsFragment>page(screen, 1).getView();

        ViewGroup efforts = (ViewGroup) root.findViewById(R.id.activity_achievements_efforts);
        assertTrue(texts(efforts), texts(efforts).contains("Park Loop Mile"));
        // the run's best efforts follow, with the summary's icon, and open nothing
        assertTrue(texts(efforts), texts(efforts).contains("1 mile"));
        // Best efforts come after the segment efforts, so the last child is a best effort.
        View best = efforts.getChildAt(efforts.getChildCount() - 1);
        assertEquals(View.VISIBLE, best.findViewById(R.id.activity_achievements_effort_icon).getVisibility());
        assertFalse(best.isClickable());
        efforts.getChildAt(0).performClick();
        Intent segment = nextStarted(screen);
        assertEquals(SegmentActivity.class.getName(), segment.getComponent().getClassName());
        // Each effort row carries its Effort as its tag, and the started intent must carry that
        // effort's segment id as segmentId.
        assertEquals(((Effort) efforts.getChildAt(0).getTag()).getSegment().getId(), segment.getExtras().get("segmentId"));

        ViewGroup tabs = (ViewGroup) root.findViewById(R.id.activity_achievements_tabs);
        // The second tab button switches from efforts to splits.
        tabs.getChildAt(1).performClick();
        // Waits 500 so the splits table is built and shown before it is read.
        settle(500);
        ViewGroup table = (ViewGroup) root.findViewById(R.id.activity_achievements_splits_table);
        assertTrue(table.isShown());
        // the run is about 3 km: 3 split rows under the header
        assertEquals(4, table.getChildCount());
        View overlay = root.findViewById(R.id.activity_details_splits_overlay);
        // Child 0 is the header, so child 2 is the second split; the overlay then shows its
        // distance as "2".
        table.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("2", ((TextView) overlay.findViewById(R.id.activity_details_splits_detail_distance)).getText().toString());
        // A second tap on the same row closes the overlay again; it is made invisible rather than
        // gone.
        table.getChildAt(2).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }
}
