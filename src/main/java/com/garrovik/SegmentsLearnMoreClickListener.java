/*
 * Opens LearnMoreAboutSegmentsActivity on click, building the intent from the fragment's host
 * activity and starting it through the fragment.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class SegmentsLearnMoreClickListener implements View.OnClickListener {

	final ActivityAchievementsSegmentsFragment fragment;

	SegmentsLearnMoreClickListener(ActivityAchievementsSegmentsFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(View view) {
		Intent intent = new Intent(fragment.getActivity(), LearnMoreAboutSegmentsActivity.class);
		fragment.startActivity(intent);
	}
	
}
