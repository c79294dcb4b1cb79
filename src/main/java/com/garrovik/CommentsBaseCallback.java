/*
 * Base listener for comment-screen requests that return no data. It registers itself as a progress
 * entry when the request starts and removes that entry on error or on data. It hands the
 * activity's dialog panel to the base listener.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.VoidResult;
import com.garrovik.ui.DialogPanel;

class CommentsBaseCallback extends DialogGatewayListener<VoidResult> {
	final CommentsActivity activity;

	CommentsBaseCallback(CommentsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onStart() {
		activity.addProgress(this);
	}
	
	@Override
	protected void onError(Bundle errorData) {
		super.onError(errorData);
		activity.removeProgress(this);
	}
	
	@Override
	protected void onDataWithCacheFlag(VoidResult r, boolean cacheVersionUpToDate) {
		activity.removeProgress(this);
	}
	
	@Override
	protected DialogPanel getDialogPanel() {
		return activity.dialogPanel;
	}
}
