/*
 * Shows the same waypoint-count list as SUToolsWaypointDialogListener, but the choice goes through
 * SUToolsWaypointPromptItemListener to generateTestRide instead of bindToActivityService.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

class SUToolsWaypointPromptListener implements View.OnClickListener {
	final SUToolsActivity activity;
	
	SUToolsWaypointPromptListener(SUToolsActivity genericWrapper) {
		activity = genericWrapper;
	}
	
	@Override
	public void onClick(View v) {
		 final String[] items = new String[] {"100", "4500", "5000", "10000", "30000"};
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	builder.setTitle("How many waypoints?");
	    	// Passing this lets the item listener reach the tools screen through the activity
	    	// field.
	    	builder.setItems(items, new SUToolsWaypointPromptItemListener(this, items));
	    	AlertDialog alert = builder.create();
	    	alert.show();
	}
}
