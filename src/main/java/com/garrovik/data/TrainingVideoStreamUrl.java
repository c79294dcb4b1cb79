package com.garrovik.data;

import com.google.b.a.b_2;

import java.io.Serializable;

/**
 * Pairs a video view id with its stream URL. Both are read-only.
 */
public class TrainingVideoStreamUrl implements Serializable {
	@b_2(a = "id")
	private int viewId;
	@b_2(a = "stream_url")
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
