/*
 * Click handler that closes the photos dialog fragment it was built with.
 */
package com.garrovik.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final PhotosDialogFragment fragment;

	DismissClickListener(PhotosDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.dismiss();
	}

}
