/*
 * Read-only iterator over the decoder's point list, which it holds directly rather than copying.
 * It walks by index from 0 and rejects remove.
 */
package com.garrovik.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class PolylineIterator implements Iterator<LatLng> {
        final PolylineDecoder decoder;
        private int index;
        private List<LatLng> points;
        public PolylineIterator(PolylineDecoder decoder, List<LatLng> points) {
            this.decoder = decoder;
            index = 0;
            this.points = points;
        }

        @Override
        public boolean hasNext() {
            return index < points.size();
        }

        @Override
        public LatLng next() {
            // Past the last point, next throws NoSuchElementException instead of returning null.
            if (hasNext()) {
                return points.get(index++);
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
