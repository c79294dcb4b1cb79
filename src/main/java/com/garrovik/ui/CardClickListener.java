/*
 * Forwards a click to the fragment's match box, so the card behaves like a tap on that box.
 */
package com.garrovik.ui;

import android.view.View;

class CardClickListener implements View.OnClickListener {

	final LiveSegmentFragment fragment;

	CardClickListener(LiveSegmentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.matchBox.performClick();
	}

}
