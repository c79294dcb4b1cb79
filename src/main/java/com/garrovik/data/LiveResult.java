/*
 * Holds a live result: an upload index, a processed index and the matched entries; the upload
 * index is the only field a constructor can set.
 */
package com.garrovik.data;

import java.io.Serializable;

public class LiveResult implements Serializable {

	private static final long serialVersionUID = 805562079957797177L;

	private int index_upload;
	
	private int index_processed;
	
	private LiveMatch[] matched;
	
	public LiveResult() {}

	public LiveResult(int uploadIndex) {
		index_upload = uploadIndex;
	}
	
	public LiveMatch[] getMatched() {
		// Never returns null; an unset array comes back as a new empty one.
		return matched == null ? new LiveMatch[] { } : matched;
	}
	
	public int getIndexUploaded() {
		return index_upload;
	}

	public int getIndexProcessed() {
		return index_processed;
	}
	
	public void setMatched(LiveMatch[] matched) {
		this.matched = matched;
	}

}
