/*
 * Any click on the retry view just asks the fragment to hide its first-time panel.
 */
package com.garrovik;

import android.view.View;

/*package*/ class TrainingVideoListRetryListener implements View.OnClickListener {
	TrainingVideoListRetryListener(TrainingVideoListFragment fragment) { this.fragment = fragment; }
	@Override public void onClick(View v) { fragment.hideFirstTimePanel(); }
	final TrainingVideoListFragment fragment;
}
