/*
 * Holds a view id and stream URL read from the "id" and "stream_url" JSON fields.
 */
package com.garrovik.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrainingVideoStreamUrl implements Serializable {
	@SerializedName("id")
	private int viewId;
	@SerializedName("stream_url")
	private String streamUrl;
	
	public TrainingVideoStreamUrl() {
	}

	public String getStreamUrl() {
		return streamUrl;
	}
	
	public int getViewId() {
		return viewId;
	}
	
}
