/*
 * Holds one segment's details as a serializable record, stored in its own table through the
 * inherited DbGson helpers. Its route arrives as an encoded polyline inside the nested Map object.
 * getWaypoints decodes it once into Waypoint objects and, while doing so, records the smallest and
 * largest latitude and longitude as E6 integers. The four bound getters call getWaypoints first,
 * so they can be used in any order without a decode beforehand. The cache and the bounds are
 * transient, so after Java deserialization they are rebuilt on the next call.
 */
package com.garrovik.data;

import com.google.common.collect.Lists;
import com.google.android.gms.maps.model.LatLng;
import com.garrovik.util.PolylineDecoder;

import java.io.Serializable;
import java.util.List;

public class Segment extends DbGson implements ISegment, Serializable {
    
    public static final String TAG = "Segment";
    public static final String TABLE_NAME = "segments";
    public static final String TABLE_NAME_OLD = "Segments";
    
    private static final long serialVersionUID = 2247256811638043285L;

    /**
     * Java serialization matches fields by name, so renaming one of these snake_case fields drops
     * its value from copies that were already serialized.
     */
    private int id;
    private String name;
    private String city;
    private String state;
    private float average_grade;
    private float distance;
    private int climb_category;
    private float total_elevation_gain; 
    private Map map;
    private int effort_count;
    private float start_latitude;
    private float start_longitude;
    private boolean hazardous;
    private Float elevation_high;
    private Float elevation_low;
    private String activityType;
    private boolean favorite;
    
    /**
     * These bounds are valid only after getWaypoints has run. They start at 0 and are reset to
     * sentinel extremes just before a decode.
     */
    private transient int mMinLatitude;
    private transient int mMaxLatitude;
    private transient int mMinLongitude;
    private transient int mMaxLongitude;
    /**
     * Null means not yet decoded; an empty list means it was decoded but there was no polyline or
     * no points.
     */
    private transient List<Waypoint> mWaypoints;
    
    @Override
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getCity() {
        return city;
    }
    
    public void setCity(String city) {
        this.city = city;
    }
    
    public String getState() {
        return state;
    }
    
    public void setState(String state) {
        this.state = state;
    }
    
    @Override
    public float getAverageGrade() {
        return average_grade;
    }
    
    public void setAverageGrade(float averageGrade) {
        this.average_grade = averageGrade;
    }
    
    @Override
    public int getClimbCategoryDescription() {
    	return climb_category;
    }

    public void setClimbCategory(int climbCategory) {
        this.climb_category = climbCategory;
    }
    
    public float getTotalElevationGain() {
        return total_elevation_gain;
    }
    
    public void setTotalElevationGain(float totalElevationGain) {
        this.total_elevation_gain = totalElevationGain;
    }
    
    public float getStartLatitude() {
        return start_latitude;
    }
    
    public void setStartLatitude(float startLatitude) {
        this.start_latitude = startLatitude;
    }
    
    public float getStartLongitude() {
        return start_longitude;
    }
    
    public void setStartLongitude(float startLongitude) {
        this.start_longitude = startLongitude;
    }
    
    public int getEffortCount() {
        return effort_count;
    }
    
    public void setEffortCount(int effortCount) {
        this.effort_count = effortCount;
    }
    
    public void setDistance(float distance) {
        this.distance = distance;
    }
    
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isHazardous() {
        return hazardous;
    }
    
    public void setHazardous(boolean hazardous) {
        this.hazardous = hazardous;
    }

    /**
     * A stored 0 is reported as 0.001, so a caller that divides by the distance gets a finite
     * value instead of a division by zero; any other value passes through unchanged.
     */
    @Override
    public float getDistance() {

        // Never report a zero distance.
        return distance == 0 ? 0.001f : distance; 
    }
    
    public Float getElevationHigh() {
        return elevation_high;
    }

    public Float getElevationLow() {
        return elevation_low;
    }
    
    public String getActivityType() {
        return activityType;
    }
    
    /**
     * Yields null unless both elevations are present; for example, a high of 120.5 and a low of
     * 100.0 give 20.5.
     */
    public Float getElevationDifference() {
        return (elevation_high != null && elevation_low != null) ? (elevation_high - elevation_low) : null;
    }
    
    /**
     * Returns null when no Map object was supplied, and also when the Map holds no polyline.
     */
    public String getEncodedPolyline() {
        return map != null ? map.polyline : null;
    }
    
    /**
     * Get the waypoints associated with this segment (decoded from the encoded polyline).
     */
    @Override
    public List<Waypoint> getWaypoints() {
        // Decodes only on the first call. Later calls return the same list, so changes a caller
        // makes to it stay in the cache.
        if (mWaypoints == null) {
            mWaypoints = Lists.newArrayList();
            
            String encodedLine = getEncodedPolyline();
            if (encodedLine != null) {
                // The decoder is given the whole string and its length, then iterated as a
                // sequence of LatLng points.
                PolylineDecoder decoder = new PolylineDecoder(encodedLine, encodedLine.length());            
                // The sentinels let the first decoded point set all four bounds. If the polyline
                // yields no points, they stay at the extremes and the getters report 0.
                mMinLatitude = Integer.MAX_VALUE;
                mMaxLatitude = Integer.MIN_VALUE;
                mMinLongitude = Integer.MAX_VALUE;
                mMaxLongitude = Integer.MIN_VALUE;
                
                for (LatLng ll : decoder) {
                    // Each waypoint's index is its position in the list, starting at 0, and it
                    // carries this segment's id as a string.
                    Waypoint waypoint = new Waypoint(mWaypoints.size(), String.valueOf(getId()), ll);
                    resetExtremities(waypoint.getLatitudeE6(), waypoint.getLongitudeE6());
                    mWaypoints.add(waypoint);                
                }
            }
        }
        return mWaypoints;
    }     
    
    /**
     * Get the min latitude, which is the smallest value of all waypoints.
     */
    public int getMinLatitudeE6() {
        // Forces the decode so the bounds are filled in before they are read.
        getWaypoints();
        
        // An untouched sentinel means no points were decoded and is reported as 0; with no
        // polyline at all, the field keeps its default of 0.
        return mMinLatitude == Integer.MAX_VALUE ? 0 : mMinLatitude;
    }
    
    /**
     * Get the max latitude, which is the biggest value of all waypoints.
     */
    public int getMaxLatitudeE6() {
        getWaypoints();
        
        return mMaxLatitude == Integer.MIN_VALUE ? 0 : mMaxLatitude;
    }
    
    /**
     * Get the min longitude, which is the smallest value of all waypoints.
     */
    public int getMinLongitudeE6() {
        getWaypoints();
        
        return mMinLongitude == Integer.MAX_VALUE ? 0 : mMinLongitude;
    }
    
    /**
     * Get the max longitude, which is the biggest value of all waypoints.
     */
    public int getMaxLongitudeE6() {
        getWaypoints();
        
        return mMaxLongitude == Integer.MIN_VALUE ? 0 : mMaxLongitude;        
    }
    
    /**
     * Widens the bounding box to include one point. The four comparisons are independent, so a
     * single point can set both a min and a max, as the first point does.
     */
    private void resetExtremities(int latitude, int longitude) {
        if (latitude < mMinLatitude) {
            mMinLatitude = latitude;
        }
        
        if (longitude < mMinLongitude) {
            mMinLongitude = longitude;
        }
        
        if (latitude > mMaxLatitude) {
            mMaxLatitude = latitude;
        }
        
        if (longitude > mMaxLongitude) {
            mMaxLongitude = longitude;
        }
    }
    
    @Override
    public LatLng getStartLatLng() {
        // Builds a new LatLng on each call from the stored float start coordinates, widened to
        // double.
        return new LatLng(start_latitude, start_longitude);
    }

    @Override
    public int getDatabaseId() {
        // The segment id doubles as its database key.
        return getId();
    }
    
    public static String getTableCreateStmt() {
    	return getTableCreateStmt(TABLE_NAME);
    }

    @Override
    public String getTablename() {
    	return TABLE_NAME;
    }

    /**
     * A class that represents a segment map encoded polyline.
     *
     */
    public static class Map implements Serializable {
        
        private static final long serialVersionUID = 4786769794835348944L;

        /**
         * Package-private so getEncodedPolyline can read it directly. Inside Segment, the name Map
         * means this nested class, not java.util.Map.
         */
        String polyline;
    }
}
