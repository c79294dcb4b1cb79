/*
 * On click, resets the current user's state through the application object, then confirms with a
 * one-button alert.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

class SUToolsResetStateListener implements View.OnClickListener {
	final SUToolsActivity activity;
	
	SUToolsResetStateListener(SUToolsActivity genericWrapper) {
		activity = genericWrapper;
	}
	
	@Override
	public void onClick(View v){
		final StravaApplication app = this.activity.getStravaApp();
		app.getUser().resetState();
		// The "Ok" button has no listener, so tapping it only closes the alert.
		new AlertDialog.Builder(this.activity)
		.setMessage("User state reset.")
		.setPositiveButton("Ok", null)
		.create()
		.show();
	}
}
