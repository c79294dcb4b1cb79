/*
 * Wraps the FAQ activity's showContent call as a Runnable so it can run later.
 */
package com.garrovik;

class FaqRunnable implements Runnable {
	final LiveFaqActivity faqActivity;

	FaqRunnable(LiveFaqActivity faqActivity) {
		super();
		this.faqActivity = faqActivity;
	}

	public void run() {
		faqActivity.showContent();
	}
}
