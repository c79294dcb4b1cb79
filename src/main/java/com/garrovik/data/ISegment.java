package com.garrovik.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Read-only view of a segment for display code.
 */
public interface ISegment {

    /**
     * Get the climb category description for this segment
     *
     * @return A number representing the climb category
     */
    int getClimbCategoryDescription();

    /**
     * Get the distance of the segment
     *
     * @return The distance of the segment
     */
    float getDistance();

    /**
     * @return A list of all points along the segment
     */
    List<Waypoint> getWaypoints();

    /**
     * Get the average grade of the entire segment
     *
     * @return the average grade of the segment
     */
    float getAverageGrade();

    /**
     * Get a {@link LatLng} of the starting position of this segment
     *
     * @return The starting position of the segment
     */
    LatLng getStartLatLng();

    /**
     * Ids are int here, while Effort uses a long id.
     */
    int getId();

    /**
     * Returns a CharSequence, so callers that need a String must call toString().
     */
    CharSequence getName();
}
