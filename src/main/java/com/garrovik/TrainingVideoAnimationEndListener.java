/*
 * When the attached animation ends, hides both the action bar's indeterminate progress and the
 * details screen's loading bar.
 */
package com.garrovik;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class TrainingVideoAnimationEndListener extends AnimatorListenerAdapter {

	final TrainingVideoDetailsActivity activity;
	TrainingVideoAnimationEndListener(TrainingVideoDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.loadingProgressBar.setVisibility(View.GONE);
	}
	
}
