/*
 * Checks the full map screen. Opened from an activity summary's map, it draws one route line, two
 * markers of its own and one marker per segment effort. An effort marker's info window names the
 * segment, and clicking the window starts the segment screen. The menu can switch the map type.
 * Opened for a segment, the map stays open and keeps the segment's route after the user leaves,
 * loses the network and comes back.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.garrovik.run.R;

/** Job 22: the full map of an activity, opened from the summary's map. */
public class DetailMapTest extends DetailTestBase {

    @Test
    public void showsRouteMarkersAndOpensSegmentFromEffortMarker() {
        signIn(MARIA, MARIA_PASSWORD);
        // Activity 104 is Maria's ride with segment efforts.
        ActivityActivity screen = open(104, "Ride", 2);
        this.<ActivitySummaryFragment>page(screen, 0).getView()
                .findViewById(R.id.activity_summary_fragment_map_frame).performClick();
        // Clicking the summary's map frame asked for the map screen; this starts it.
        MapActivity mapScreen = next(screen, MapActivity.class);
        // The map screen loads the activity in the background, and the markers are added only once
        // it is set.
        waitFor(() -> mapScreen.activity != null);
        GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();

        assertEquals(1, map.getPolylines().size());
        // One marker per effort in the server's copy of the activity, plus the two at indices 0
        // and 1.
        assertEquals(server.activity(104).getAsJsonArray("segment_efforts").size() + 2, map.getMarkers().size());
        assertEquals(47.0, map.getMarkers().get(0).getPosition().latitude, 1e-4);
        assertEquals(47.015, map.getMarkers().get(1).getPosition().latitude, 1e-4);

        // Index 2 is the first effort's marker, whose window names the Lakeside Sprint segment.
        Marker effort = map.getMarkers().get(2);
        effort.showInfoWindow();
        assertTrue(texts(map.getInfoWindow()), texts(map.getInfoWindow()).contains("Lakeside Sprint"));
        // Calls the map's info window listener directly, as a tap on the window would.
        map.getOnInfoWindowClickListener().onInfoWindowClick(effort);
        Intent segment = nextStarted(mapScreen);
        assertEquals(SegmentActivity.class.getName(), segment.getComponent().getClassName());
        assertEquals(1, segment.getExtras().get("segmentId"));

        // The terrain menu item must be handled and must set the map type to terrain.
        assertTrue(menu(mapScreen).performIdentifierAction(R.id.map_activity_map_layer_type_terrain_menu_item_id, 0));
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
    }

    /** A segment's map, once loaded, stays open showing the segment when the user comes back to it offline. */
    @Test
    public void segmentMapStaysOpenAfterResume() {
        signIn(MARIA, MARIA_PASSWORD);
        // as the segment summary's map opens it
        Intent open = new Intent(app, MapActivity.class).putExtra("extra_segment_id", 1).putExtra("extra_segment_type", "Ride");
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, open).setup();
        MapActivity mapScreen = controller.get();
        // The segment arrives in the background, and the route is drawn only after that.
        waitFor(() -> mapScreen.segment != null);
        GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();
        assertEquals(1, map.getPolylines().size());

        // the user leaves the app, loses the connection and comes back
        controller.pause();
        // With no active network info, the map screen sees no connection when it resumes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.resume();
        // Gives any reload on resume up to 2000 to act, so a close or a cleared map would show in
        // the checks below.
        settle(2000);
        assertFalse(mapScreen.isFinishing());
        assertEquals(1, mapScreen.segment.getId());
        // The route drawn before the pause is still on the map.
        assertEquals(1, map.getPolylines().size());
    }
}
