/*
 * Checks polyline decoding into map points, a segment's route fetched from the embedded server,
 * and the GeoUtils helpers that format map bounds and measure longitude spans and pace.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Segment;
import com.garrovik.data.Waypoint;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.PolylineDecoder;

/** Encoded polylines and the map maths the explore and segment screens rest on. */
public class GeoPolylineTest extends AppTestBase {

    /**
     * Compares within 1e-6 degrees, so decoded values must match to the stated digits.
     */
    private static void assertPoint(double lat, double lng, LatLng point) {
        assertEquals(lat, point.latitude, 1e-6);
        assertEquals(lng, point.longitude, 1e-6);
    }

    @Test
    public void decodesSignedMultiChunkValues() {
        String line = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";
        List<LatLng> points = new ArrayList<>();
        // The decoder takes the string and how many of its characters to read, and iterates over
        // the decoded points; this string yields three points from signed, multi-character values.
        new PolylineDecoder(line, line.length()).forEach(points::add);
        assertEquals(3, points.size());
        assertPoint(38.5, -120.2, points.get(0));
        assertPoint(40.7, -120.95, points.get(1));
        assertPoint(43.252, -126.453, points.get(2));
        // An empty input yields no points.
        assertFalse(new PolylineDecoder("", 0).iterator().hasNext());
    }

    @Test
    public void segmentFromTheServerFollowsItsRoute() {
        // The segment is fetched straight through the network manager rather than through the
        // gateway.
        Segment segment = app.getNetworkManager()
                .get(ApiUrls.baseUri().appendPath("segments").appendPath("2").build(), Segment.class).getData();
        List<Waypoint> route = segment.getWaypoints();
        Waypoint first = route.get(0), last = route.get(route.size() - 1);
        assertEquals(47.0, first.getLatitude(), 1e-5);
        assertEquals(8.02, first.getLongitude(), 1e-5);
        assertEquals(47.015, last.getLatitude(), 1e-5);
        assertEquals(8.02, last.getLongitude(), 1e-5);
    }

    @Test
    public void boundsUseDotsInEveryLocaleAndLongitudesWrapTheDateLine() {
        Locale locale = Locale.getDefault();
        // German formats decimals with a comma, which would break the comma-separated bounds
        // string; the result must still use dots.
        Locale.setDefault(Locale.GERMANY);
        try {
            LatLngBounds bounds = new LatLngBounds(new LatLng(46.99, 7.99), new LatLng(47.05, 8.05));
            assertEquals("46.990000,7.990000,47.050000,8.050000", GeoUtils.formatBounds(bounds));
        } finally {
            Locale.setDefault(locale);
        }
        // Longitudes -179 and 179 are 2 degrees apart across the date line, not 358; the delta is
        // unsigned, so 15 to 5 gives 10.
        assertEquals(2, GeoUtils.longitudeDelta(new LatLng(0, -179), new LatLng(0, 179)), 1e-9);
        assertEquals(10, GeoUtils.longitudeDelta(new LatLng(0, 15), new LatLng(0, 5)), 1e-9);
        // At 4 m/s: 1609.344 / 4 ≈ 402.3 s per mile, rounded to 402, and 1000 / 4 = 250 s per km.
        assertEquals(402, GeoUtils.roundedSecondsPerMile(4));
        assertEquals(250, GeoUtils.roundedSecondsPerKm(4));
    }
}
