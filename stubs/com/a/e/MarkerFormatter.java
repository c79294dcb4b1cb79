// Stand-in for the chart library's series style with point markers (obfuscated com.a.e.d), which no registry serves.
package com.a.e;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * A line style that can put drawables on the series: at its first point, at its last point and
 * at its highest point. Subclasses return a drawable with its bounds set around the given screen
 * point, or null for none.
 */
public class MarkerFormatter extends LineFormatter {

    public MarkerFormatter(Integer lineColor, Integer vertexColor, Integer fillColor) {
        super(lineColor, vertexColor, fillColor);
    }

    public Drawable getStartMarker(PointF point) {
        return null;
    }

    public Drawable getEndMarker(PointF point) {
        return null;
    }

    public Drawable getPeakMarker(PointF point) {
        return null;
    }
}
