/*
 * Decodes an encoded polyline string into LatLng points inside the constructor, and iterator walks
 * that same list through a PolylineIterator. Each coordinate is a running sum of deltas in
 * 1e5-degree units, scaled to microdegrees before conversion to degrees.
 */
package com.garrovik.util;

import com.google.common.collect.Lists;
import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;
import java.util.List;

/**
 * Decodes an encoded polyline string into a list of points.
 */
public class PolylineDecoder implements Iterable<LatLng> {
    private String encoded;
    private String padding;
    private List<LatLng> points = Lists.newArrayList();

    public PolylineDecoder(String encoded, int precision) {
        StringBuilder paddingBuilder = new StringBuilder();
        for (int i = 0; i<precision; ++i) {
            paddingBuilder.append("B");
        }

        this.encoded = encoded;
        this.padding = paddingBuilder.toString();

        decodePoints();
    }

    @Override
    public Iterator<LatLng> iterator() {
        return new PolylineIterator(this,points);
    }

    private void decodePoints() {
        points.clear();

        int lat = 0, lon = 0;
        int enclen = encoded.length();
        int idx = 0, shift, b, mask;

        while (idx+1 < enclen) {
            shift = 0;
            mask = 0;

            do {
                // Each character minus 63 carries 5 data bits, lowest group first. A chunk of 32
                // or more has the continuation bit set, so another character follows.
                b = encoded.charAt(idx++) - 63;
                mask |= (b & 0x1f)<<shift;
                shift += 5;
            } while (b >= 32 && idx < encoded.length());

            // The lowest bit marks a negative delta: mask 4 gives +2, and mask 5 gives ~2 = -3.
            // The delta is added to the running latitude.
            lat += (mask & 1) != 0 ? ~(mask>>1) : (mask>>1);

            shift = 0;
            mask = 0;

            do {
                b = encoded.charAt(idx++) - 63;
                mask |= (b & 0x1f)<<shift;
                shift += 5;
            } while (b >= 32);

            lon += (mask & 1) != 0 ? ~(mask>>1) : (mask>>1);

            // Times 10 turns 1e5 units into microdegrees: a running latitude of 3778250 becomes
            // 37782500, which is 37.7825 degrees.
            LatLng p = new LatLng(GeoUtils.fromMicrodegrees(lat*10), GeoUtils.fromMicrodegrees(lon*10));
            points.add(p);
        }
    }
}
