/*
 * Reaches the record screen from the feed's Record tab and gives its live segment fragment a match
 * through a local broadcast. The test then follows that match to the live leaderboard. The
 * broadcast stands in for the live service, so no ride is recorded. The leaderboard page is
 * checked for the segment name, the order of its rows and the request it sent.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garrovik.data.LiveMatch;
import com.garrovik.run.R;
import com.garrovik.service.StravaActivityService;
import com.garrovik.ui.LiveSegmentFragment;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

/** Job 36: a live segment match on the record screen opens that segment's live leaderboard. */
public class SegmentLiveLeaderboardTest extends AppTestBase {

    @Test
    public void matchOnTheRecordScreenOpensItsLeaderboard() {
        signIn(MARIA, MARIA_PASSWORD);
        // The record screen binds this service, so it must be bindable before the feed opens the
        // screen.
        bindable(StravaActivityService.class);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        NavigationUtils.selectTab(feed.getSupportActionBar(), NavTab.RECORD);
        settle(100);
        NewRideActivity record = next(feed, NewRideActivity.class);
        LiveSegmentFragment live = (LiveSegmentFragment) record.getSupportFragmentManager().findFragmentById(R.id.new_ride_live_fragment);

        // the live service reports a match on Chapel Hill as it does when the server matches the stream
        LiveMatch match = new LiveMatch("live-1", 7, null, System.currentTimeMillis(), 2, "Chapel Hill Climb", 430, 1, 1670f);
        // The fragment shows the match only if this action and extra key are the ones it listens
        // for; otherwise the title check below fails.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.garrovik.LiveEvent").putExtra("com.garrovik.event.data", match));
        settle(100);
        assertEquals("Chapel Hill Climb", ((TextView) live.getView().findViewById(R.id.live_segment_fragment_title)).getText().toString());

        live.getView().findViewById(R.id.live_segment_fragment_match_box).performClick();
        LiveSegmentLeaderboardActivity board = next(record, LiveSegmentLeaderboardActivity.class);
        // Segment and leaderboard load separately, so both flags are awaited.
        waitFor(() -> board.leaderboardLoaded && board.segmentLoaded);
        String shown = texts(board);
        assertTrue(shown, shown.contains("[Chapel Hill Climb]"));
        // The contains check keeps a missing first row from passing as index -1.
        assertTrue(shown, shown.indexOf("[Maria Keller][7:20]") < shown.indexOf("[Tom Berger][7:50]") && shown.contains("[Maria Keller]"));
        assertTrue(server.received().stream().anyMatch(r -> r.startsWith("GET /api/v3/live/segments/2/leaderboard")));
    }
}
