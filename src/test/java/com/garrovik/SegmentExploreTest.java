/*
 * Exercises the segment explore screen against the test server. It covers the markers for the
 * camera's bounds, the switch from runs to rides, the climb filter, the result list, and the error
 * shown when the server is down. openExplore, openCallout and calloutName are static so that
 * SegmentViewTest reaches a segment the same way. Markers and requests are polled, because each
 * search starts after a camera or filter change and finishes asynchronously.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

/** Job 35: segments for the map's bounds, run or ride, the climb filter and the list. */
public class SegmentExploreTest extends AppTestBase {

    /** From the feed the launcher opens, the Explore entry of the navigation list; the map then moves to the seeded segments. */
    static RunSegmentExploreActivity openExplore(AppTestBase test) {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        NavigationUtils.selectTab(feed.getSupportActionBar(), NavTab.EXPLORE);
        settle(100);
        RunSegmentExploreActivity explore = test.next(feed, RunSegmentExploreActivity.class);
        settle(200);
        // The camera move sets off the bounds search; the searched helper later checks the
        // request's bounds against this same centre.
        explore.mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.015, 8.01), 12));
        return explore;
    }

    /** Taps the marker and then its callout, as the map does. */
    static void openCallout(GoogleMap map, Marker marker) {
        // A listener returning false leaves the default to the map, which shows the info window,
        // so that step is done by hand.
        if (!map.getOnMarkerClickListener().onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
    }

    static String calloutName(GoogleMap map, Marker marker) {
        // Showing this marker's window first makes map.getInfoWindow hold its callout rather than
        // the last one shown.
        marker.showInfoWindow();
        return ((TextView) map.getInfoWindow().findViewById(R.id.map_callout_title)).getText().toString();
    }

    @Test
    public void mapShowsRunsThenRidesInBoundsAndTheClimbFilterNarrowsThem() {
        signIn(MARIA, MARIA_PASSWORD);
        RunSegmentExploreActivity explore = openExplore(this);
        GoogleMap map = explore.mapFragment.getMap();
        // the bounds watcher notices the move and searches the new bounds, for runs first
        waitFor(() -> map.getMarkers().size() == 2);
        assertEquals("Park Loop Mile", calloutName(map, map.getMarkers().get(0)));
        assertEquals("Ridge Trail", calloutName(map, map.getMarkers().get(1)));
        // The last explore request must ask for running, and its bounds must contain the camera
        // centre.
        assertTrue(lastExplore(), lastExplore().contains("activity_type=running") && searched(lastExplore(), 47.015, 8.01));

        explore.findViewById(R.id.explore_tab_filter).performClick();
        RadioGroup types = (RadioGroup) explore.findViewById(R.id.segment_explore_type_radio_group);
        assertEquals("Ride", ((TextView) types.getChildAt(1)).getText().toString());
        types.getChildAt(1).performClick();
        // Both searches give two markers, so the wait also checks the first name to tell ride
        // results from the run results still shown.
        waitFor(() -> map.getMarkers().size() == 2 && calloutName(map, map.getMarkers().get(0)).equals("Lakeside Sprint"));
        assertEquals("Chapel Hill Climb", calloutName(map, map.getMarkers().get(1)));

        // a tap on the "4" climb category moves the lower bound past flat segments
        settle(100);
        View cat4 = explore.findViewById(R.id.filter_cat_four);
        // cat4's left and top are relative to its parent, so the point is its centre: left plus
        // half its width, top plus half its height.
        tap(explore.findViewById(R.id.category_filter), cat4.getLeft() + cat4.getWidth() / 2f, cat4.getTop() + cat4.getHeight() / 2f);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("Chapel Hill Climb", calloutName(map, map.getMarkers().get(0)));
        // Only the lower bound moved, to 1; the upper bound stays at 5.
        assertTrue(lastExplore(), lastExplore().contains("min_cat=1&max_cat=5&activity_type=cycling"));
        // climb category 2 is the label "3", as on the segment's own screen
        ImageView icon = (ImageView) map.getInfoWindow().findViewById(R.id.map_callout_category_icon);
        // The callout still open is Chapel Hill Climb's, shown by calloutName above, so its icon
        // is the one checked.
        assertEquals(R.drawable.icon_cat3, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listShowsTheResultsAndOpensASegment() {
        signIn(TOM, TOM_PASSWORD);
        RunSegmentExploreActivity explore = openExplore(this);
        GoogleMap map = explore.mapFragment.getMap();
        waitFor(() -> map.getMarkers().size() == 2);

        withText(explore.getWindow().getDecorView(), "List").performClick();
        SegmentExploreListActivity list = next(explore, SegmentExploreListActivity.class);
        String shown = texts(list);
        // The contains check guards the order check: a missing Park Loop Mile gives index -1,
        // which is less than any found index.
        assertTrue(shown, shown.indexOf("[Park Loop Mile]") < shown.indexOf("[Ridge Trail]") && shown.contains("[Park Loop Mile]"));

        ListView rows = list.getListView();
        // Position 1 is the second row, Ridge Trail.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        SegmentActivity segment = next(list, SegmentActivity.class);
        waitFor(() -> segment.segment != null);
        assertEquals("Ridge Trail", segment.segment.getName());
        assertEquals("Run", segment.activityType);
    }

    @Test
    public void searchFailureShowsAnErrorOnTheMap() {
        signIn(TOM, TOM_PASSWORD);
        RunSegmentExploreActivity explore = openExplore(this);
        waitFor(() -> explore.mapFragment.getMap().getMarkers().size() == 2);
        settle(300);
        server.stop();
        // With the server stopped this search fails, and the markers from the earlier search must
        // stay on the map.
        explore.refreshSegments();
        waitFor(() -> texts(explore).contains("[Please try again later.]"));
        assertEquals(2, explore.mapFragment.getMap().getMarkers().size());
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, or null if
     * there is none; a view that is not a group ends the loop at once through the instanceof
     * check.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String lastExplore() {
        // reduce keeps the last matching request; when none matches, the empty string makes the
        // callers' contains checks fail instead of throwing.
        return server.received().stream().filter(r -> r.startsWith("GET /api/v3/segments/explore")).reduce((a, b) -> b).orElse("");
    }

    /** Whether the request's bounds=sw_lat,sw_lng,ne_lat,ne_lng hold the point. */
    private static boolean searched(String request, double lat, double lng) {
        // The regex keeps only the bounds value; for bounds=46.9,7.9,47.1,8.1 and the point
        // 47.015, 8.01, all four strict comparisons hold.
        String[] b = request.replaceFirst(".*bounds=([^&]*).*", "$1").split(",");
        return Double.parseDouble(b[0]) < lat && lat < Double.parseDouble(b[2]) && Double.parseDouble(b[1]) < lng && lng < Double.parseDouble(b[3]);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same view-local point, 50 ms apart and with no modifier state, make a
        // plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
