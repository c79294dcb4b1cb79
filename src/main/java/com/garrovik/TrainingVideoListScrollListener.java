/*
 * Hides the fragment's first-time panel on the first scroll-state change, then unregisters itself.
 * Later scrolls therefore do nothing, and onScroll is ignored throughout.
 */
package com.garrovik;

import android.widget.AbsListView;

class TrainingVideoListScrollListener implements AbsListView.OnScrollListener {
	TrainingVideoListScrollListener(TrainingVideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScroll(AbsListView l, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		fragment.hideFirstTimePanel();
		// Removing the listener makes the hide happen only once.
		fragment.listView.setOnScrollListener(null);
	}

	final TrainingVideoListFragment fragment;
}
