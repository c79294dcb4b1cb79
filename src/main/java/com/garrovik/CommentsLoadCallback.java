/*
 * Receives loaded comments, kudos or the activity record and passes each one to the matching
 * CommentsActivity update. The listener object itself is the key for its progress entry, which is
 * held from onStart to onFinish.
 */
package com.garrovik;

import com.garrovik.data.Activity;
import com.garrovik.data.Comments;
import com.garrovik.data.Kudos;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

import java.io.Serializable;

class CommentsLoadCallback extends DialogGatewayListener<Serializable> {
	final CommentsActivity activity;

	CommentsLoadCallback(CommentsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onStart() {
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// The progress entry is keyed by this listener and removed again in onFinish.
		activity.addProgress(this);
	}
	
	@Override
	protected void onFinish() {
		activity.setSupportProgressBarIndeterminateVisibility(true);
		activity.removeProgress(this);
	}
	
	/**
	 * Dispatch is by runtime type. Comments or Kudos update that part of the screen. An Activity
	 * replaces the screen's stored activity and triggers a full refresh. Any other type is
	 * ignored.
	 */
	@Override
	protected void onDataWithCacheFlag(Serializable data, boolean cacheVersionUpToDate) {
		if (data instanceof Comments) {
			activity.updateComments((Comments)data, true);
		} else if (data instanceof Kudos) {
			activity.updateKudos((Kudos)data, true);
		} else if (data instanceof Activity) {
			activity.activity = (Activity)data;
			activity.refresh();
		}
	}

	@Override
	protected void onData(Serializable data) {
		if (data instanceof Comments) {
			activity.updateComments((Comments)data, true);
		} else if (data instanceof Kudos) {
			activity.updateKudos((Kudos)data, true);
		}
	}
	
	@Override
	protected DialogPanel getDialogPanel() {
		return activity.dialogPanel;
	}
}
