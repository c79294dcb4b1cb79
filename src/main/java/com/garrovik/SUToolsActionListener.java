/*
 * Click handler that asks the tools screen to show its build information.
 */
package com.garrovik;

import android.view.View;

class SUToolsActionListener implements View.OnClickListener {
	final SUToolsActivity activity;
	
	SUToolsActionListener(SUToolsActivity genericWrapper) {
		activity = genericWrapper;
	}
	
	@Override
	public void onClick(final View v) {
		this.activity.showBuildInfo();
	}
}
