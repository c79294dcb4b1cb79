/*
 * Shows a list of waypoint counts and, through SUToolsWaypointItemListener, passes the chosen
 * count to the tools screen's bindToActivityService.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

class SUToolsWaypointDialogListener implements View.OnClickListener {
	final SUToolsActivity activity;
	
	SUToolsWaypointDialogListener(SUToolsActivity genericWrapper) {
		activity = genericWrapper;
	}
	
	@Override
	public void onClick(View v) {
		// The same array backs the list and the item listener, so a tapped position maps straight
		// to its string; position 2 gives "5000".
		final String[] items = new String[] {"100", "4500", "5000", "10000", "30000"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle("How many waypoints?");
    	builder.setItems(items, new SUToolsWaypointItemListener(this, items));
    	AlertDialog alert = builder.create();
    	alert.show();
	}
}
