/*
 * When the animation it listens to ends, hides the activity's indeterminate progress indicator and
 * removes its progress view from the layout.
 */
package com.garrovik;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FaqAnimationListener extends AnimatorListenerAdapter {
	final LiveFaqActivity faqActivity;

	FaqAnimationListener(LiveFaqActivity faqActivity) {
		super();
		this.faqActivity = faqActivity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		faqActivity.setSupportProgressBarIndeterminateVisibility(false);
		// GONE also releases the view's layout space, unlike INVISIBLE.
		faqActivity.progressView.setVisibility(View.GONE);
	}
}
