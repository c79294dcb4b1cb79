/*
 * After a comment post succeeds, it starts a reload of the comment list and clears the pending
 * comment. On failure, it asks the activity to restore the comment.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.persistence.VoidResult;

class CommentsRefreshCallback extends CommentsBaseCallback {
	CommentsRefreshCallback(CommentsActivity activity) {
		super(activity);
	}
	
	@Override
	protected void onDataWithCacheFlag(VoidResult r, boolean cacheVersionUpToDate) {
		super.onDataWithCacheFlag(r, cacheVersionUpToDate);
		activity.setProgressBarIndeterminateVisibility(true);
		activity.gateway.getComments(activity.rideId, activity.commentsReceiver);
		activity.pendingComment = null;
	}
	
	@Override
	protected void onError(Bundle errorData) {
		super.onError(errorData);
		activity.restoreComment();
	}
}
