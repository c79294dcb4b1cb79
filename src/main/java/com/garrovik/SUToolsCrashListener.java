/*
 * Click handler on the tools screen whose only effect is to throw a ClassCastException with a
 * fixed message, so a tap crashes the app.
 */
package com.garrovik;

import android.view.View;

class SUToolsCrashListener implements View.OnClickListener {
	final SUToolsActivity activity;
	
	SUToolsCrashListener(SUToolsActivity genericWrapper) {
		activity = genericWrapper;
	}
	
	@Override
	public void onClick(View v) {
		throw new ClassCastException("SUToolsActivity Generated Exception");
	}
}
