/*
 * Carries a set of independent tuning values as a serializable bean. Each getter and setter reads
 * or writes one field as it is, with no checks, defaults or unit conversion.
 */
package com.garrovik.data;

import java.io.Serializable;

/*
 * GPS recording and sync settings.
 */
public class Settings implements Serializable {
    
    /**
     * Fixed version for Java serialization; changing it stops copies serialized earlier from
     * loading.
     */
    private static final long serialVersionUID = 4898458287113189928L;
    
    /**
     * Every field is boxed, so each may be null when unset. Unboxing a null getter result into an
     * int or a boolean throws NullPointerException.
     */
    private Integer sampleRate;
    private Integer distanceFilter;
    private Integer accuracy;
    private Integer maxSyncTime;
    private Integer minAccuracy;
    private Integer maxSearchTime;
    private Integer minStaleTime;
    private Integer maxWaypointStaleTime;
    private Integer mapThreshold;
    private Integer updateRidePollInterval;    
    /**
     * The only flag among the settings; getContinuousGps returns null when it is unset, not false.
     */
    private Boolean continuousGps;

    /**
     * Getters and setters appear in alphabetical order rather than field order.
     */
    public Integer getAccuracy() {
        return accuracy;
    }
    /**
     * Setters accept null, which clears a value back to unset.
     */
    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }
    public Boolean getContinuousGps() {
        return continuousGps;
    }
    public void setContinuousGps(Boolean continuousGps) {
        this.continuousGps = continuousGps;
    }
    public Integer getDistanceFilter() {
        return distanceFilter;
    }
    public void setDistanceFilter(Integer distanceFilter) {
        this.distanceFilter = distanceFilter;
    }
    public Integer getMapThreshold() {
        return mapThreshold;
    }
    public void setMapThreshold(Integer mapThreshold) {
        this.mapThreshold = mapThreshold;
    }
    public Integer getMaxSearchTime() {
        return maxSearchTime;
    }
    public void setMaxSearchTime(Integer maxSearchTime) {
        this.maxSearchTime = maxSearchTime;
    }
    public Integer getMaxSyncTime() {
        return maxSyncTime;
    }
    public void setMaxSyncTime(Integer maxSyncTime) {
        this.maxSyncTime = maxSyncTime;
    }
    public Integer getMaxWaypointStaleTime() {
        return maxWaypointStaleTime;
    }
    public void setMaxWaypointStaleTime(Integer maxWaypointStaleTime) {
        this.maxWaypointStaleTime = maxWaypointStaleTime;
    }
    public Integer getMinAccuracy() {
        return minAccuracy;
    }
    public void setMinAccuracy(Integer minAccuracy) {
        this.minAccuracy = minAccuracy;
    }
    public Integer getMinStaleTime() {
        return minStaleTime;
    }
    public void setMinStaleTime(Integer minStaleTime) {
        this.minStaleTime = minStaleTime;
    }
    public Integer getSampleRate() {
        return sampleRate;
    }
    public void setSampleRate(Integer sampleRate) {
        this.sampleRate = sampleRate;
    }
    public Integer getUpdateRidePollInterval() {
        return updateRidePollInterval;
    }
    public void setUpdateRidePollInterval(Integer updateRidePollInterval) {
        this.updateRidePollInterval = updateRidePollInterval;
    }
}
