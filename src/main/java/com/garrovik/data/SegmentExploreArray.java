/*
 * Wraps an array of explore segments; getSegments returns that array itself, which may be null.
 */
package com.garrovik.data;

import java.io.Serializable;

public class SegmentExploreArray implements Serializable {
    
    private static final long serialVersionUID = 2247256821638043285L;

    private SegmentExplore[] segments;

    public SegmentExplore[] getSegments() {
        return segments;
    }
}
