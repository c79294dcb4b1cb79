/*
 * Holds one segment from an explore result, with its start and end as two-element arrays and its
 * route as an encoded string. getWaypoints decodes that string once into a cached list, as Segment
 * does, but tracks no bounds.
 */
package com.garrovik.data;

import com.google.common.collect.Lists;
import com.google.android.gms.maps.model.LatLng;
import com.garrovik.util.PolylineDecoder;

import java.io.Serializable;
import java.util.List;

public class SegmentExplore implements ISegment, Serializable {

    private static final long serialVersionUID = 2247256821638043285L;
    
    private int id;
    private String name;
    private float avg_grade; 
    private int climb_category;
    private String climb_category_desc;
    private float distance;
    private float[] start_latlng;
    private float[] end_latlng;
    private float elev_difference;
    private String points;
    
    private transient List<Waypoint> mWaypoints;
    
    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
    
    public int getClimbCategory() {
        return climb_category;
    }
    
    @Override
    public int getClimbCategoryDescription() {
        // Maps the text category to a number: "NC" gives 0, "HC" gives 5, and any other value is
        // parsed, so "3" gives 3, while non-numeric text throws NumberFormatException.
        return (climb_category_desc.equals("NC") ? 0 : (climb_category_desc.equals("HC") ? 5 : Integer.parseInt(climb_category_desc)));
    }

    public float getAvgGrade() {
        return avg_grade;
    }
    
    @Override
    public LatLng getStartLatLng() {
        // Index 0 holds the latitude and index 1 the longitude; getEndLatLng uses the same layout.
        return new LatLng(start_latlng[0], start_latlng[1]);
    }
    
    public LatLng getEndLatLng() {
        return new LatLng(end_latlng[0], end_latlng[1]);
    }
    
    public float getElevDifference() {
        return elev_difference;
    }
    
    @Override
    public float getDistance() {
        return distance;
    }
    
    public String getPoints() {
        return points;
    }

     @Override
    public List<Waypoint> getWaypoints() {
        // Null means not yet decoded. A missing points string leaves an empty list, and later
        // calls return the same list.
        if (mWaypoints == null) {
            mWaypoints = Lists.newArrayList();
            
            String encodedLine = getPoints();
            if (encodedLine != null) {
                PolylineDecoder decoder = new PolylineDecoder(encodedLine, encodedLine.length());            
                for (LatLng ll : decoder) {
                    Waypoint waypoint = new Waypoint(mWaypoints.size(), String.valueOf(getId()), ll);
                    mWaypoints.add(waypoint);                
                }
            }
        }
        return mWaypoints;
    }
    

    @Override
    public float getAverageGrade() {
        return avg_grade;
    }

}
