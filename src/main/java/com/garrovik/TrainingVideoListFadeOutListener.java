/*
 * When the fade-out animation ends, sets the fragment's first-time panel to GONE so it no longer
 * takes up layout space.
 */
package com.garrovik;

import android.view.View;
import android.view.animation.Animation;

import com.garrovik.ui.AnimationAdapter;

class TrainingVideoListFadeOutListener extends AnimationAdapter {
	TrainingVideoListFadeOutListener(TrainingVideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.firstTimePanel.setVisibility(View.GONE);
	}

	final TrainingVideoListFragment fragment;
}
