package com.garrovik.util;

import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class PolylineOptionsFactory {

    /**
     * Builds polyline options with the given color and width; the points are only added
     * when there are at least two of them.
     * @param resources the resources to look the color up in
     * @param colorResourceId the color resource
     * @param width the line width
     * @param points the points
     */
    public static PolylineOptions buildPolylineOptions( final Resources resources, final int colorResourceId, float width, final List<LatLng> points) {

        // The color is looked up from the resource each call, and width is used as given. points
        // must not be null, since its size is read.
        final PolylineOptions ret  = new PolylineOptions()
                .color(resources.getColor(colorResourceId))
                .width(width);

        // A single point cannot form a line, so it is left out along with an empty list.
        if(points.size() > 1)
            ret.addAll(points);

        return ret;
    }

}
