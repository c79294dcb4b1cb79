/*
 * Forwards a tap on a comment row to the comments activity, which opens the athlete profile for
 * that row's list position.
 */
package com.garrovik;

import android.view.View;
import android.widget.AdapterView;

class CommentItemClickListener implements AdapterView.OnItemClickListener {
	final CommentsActivity activity;
	
	CommentItemClickListener(CommentsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.openAthleteProfile(position);
	}
}
