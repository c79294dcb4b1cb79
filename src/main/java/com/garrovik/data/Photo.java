/*
 * Describes one photo of an activity, with fields named for Gson and read-only getters.
 */
package com.garrovik.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Photo implements Serializable {

	private static final long serialVersionUID = 8712824950790439368L;
	public static final String TABLE_NAME = "photos";
	
	@SerializedName("activity_id")
	private int activityId;
	private int id;
	private String ref;
	private String caption;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("uploaded_at")
	private String uploadedAt;
	private Integer resourceState;
	private double[] location;
	
	public int getActivityId() {
		return activityId;
	}
	
	public int getId() {
		return this.id;
	}
	
	public Integer getResourceState() {
		return resourceState;
	}
	
	public String getRef() {
		return ref;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public String getUploadedAt() {
		return uploadedAt;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public double[] getLocation() {
		return location;
	}

	/**
	 * Two photos are equal when their ids match; caption, ref, timestamps and location are not
	 * compared, and Photos.equals relies on this for each element.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Photo && this.id == ((Photo)o).id;
	}
	
}
