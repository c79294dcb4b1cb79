/*
 * Wraps a sequence of Zone records for one activity, each carrying a type string, scoring and
 * weight fields and an array of DistributionBuckets. The three typed getters all resolve through
 * one linear search on the type string, and the database id comes from the activity id, which
 * callers set separately after construction.
 */
package com.garrovik.data;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Zones extends DbGson implements Serializable {
	private final static String TAG = Zones.class.getSimpleName();
	private static final long serialVersionUID = -5908898141971138666L;
	
	public static final String TABLE_NAME = "zones";


	public static final String POWER_ZONE = "power";
	public static final String PACE_ZONE = "pace";
	public static final String HEART_RATE_ZONE = "heartrate";

	/**
	 * Stores the given array as is, without copying, and leaves activityId at 0 until
	 * setActivityId runs. The array must be non-null before getZonesList or any typed getter is
	 * called, because both walk it.
	 */
	public static Zones fromGsonData(Zone[] zones) {
		Zones z = new Zones();
		z.mZoneArray = zones;
		return z;
	}

	// id of the activity these zones belong to
	@SerializedName("activity_id")
	private int activityId;
	
	private Zone[] mZoneArray;

	
	@Override
	public int getDatabaseId() {
		// Keying the row by activity id ties the stored zones to a single activity.
		return getActivityId();
	}

	@Override
	public String getTablename() {
		return TABLE_NAME;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int id) {
		activityId = id;
	}

	public List<Zone> getZonesList() {
		// Returns a copy, so later changes to the array are not seen through it;
		// ImmutableList.copyOf throws on a null element.
		return ImmutableList.copyOf(mZoneArray);
	}

	public Zone getPowerZone() {
		return getZone(POWER_ZONE);
	}

	public Zone getPaceZone() {
		return getZone(PACE_ZONE);
	}

	public Zone getHeartRateZone() {
		return getZone(HEART_RATE_ZONE);
	}

	/**
	 * Returns the first Zone whose type matches, so a duplicate type is shadowed. A null type or
	 * no match gives null; for example, "pace" against [power, pace] returns the second entry.
	 */
	private Zone getZone(String type) {
		if (type != null) {
			for (Zone z : mZoneArray) {
				if (type.equals(z.getType()))
					return z;
			}
		}

		return null;
	}
	
	public static String getTableCreateStmt() {
		return getTableCreateStmt(TABLE_NAME);
	}

	public static class Zone implements Serializable {
		public static final int RESOURCE_STATE_DETAILS = 3;
		private static final long serialVersionUID = -2520034705556263688L;
		
		public static final int RESOURCE_STATE_CALCULATING_VALUE = -1;
		
		
		private String type;
		private int max;
		private int resourceState;
		private int score;	
		private double athleteWeight;
		private double bikeWeight;
		private long sampleRaceTime;
		private double sampleRaceDistance;
		private DistributionBucket[] distributionBuckets;
		private int points;
		private boolean sensorBased;
		private boolean customZones;
		
		public String getType() {
			return type;
		}
		
		public DistributionBucket[] getDistributionBuckets() {
			return distributionBuckets;
		}
		
		public long getSampleRaceTime() {
			return sampleRaceTime;
		}
		
		public double getSampleRaceDistance() {
			return sampleRaceDistance;
		}
		
		public int getScore() {
			return score;
		}
		
		public int getPoints() {
			return points;
		}
		
		public void setPoints(int points) {
	        this.points = points;
	    }
		
		public int getMax() {
			return max;
		}

		public double getAthleteWeight() {
			return athleteWeight;
		}

		public double getBikeWeight() {
			return bikeWeight;
		}
		
		public int getResourceState() {
			return resourceState;
		}
		
		public boolean getSensorBased() {
			return sensorBased;
		}
		
		public boolean isCustomZones() {
			return customZones;
		}

		public static class DistributionBucket implements Serializable{
			
			private static final long serialVersionUID = 2900336046116138025L;
			public static final int INFINITY = -1;
			
			private double max;
			private double min;
			private double time;
			
			public double getMax() {
				return max;
			}
			
			public double getMin() {
				return min;
			}
			
			/**
			 * Drops the fraction when narrowing, so a stored 12.9 comes back as 12.
			 */
			public int getTime() {
				return (int)time;
			}

		}

	}
}
