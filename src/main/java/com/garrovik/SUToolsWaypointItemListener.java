/*
 * Dialog item handler that parses the chosen waypoint string to an int and passes it to the tools
 * screen's bindToActivityService.
 */
package com.garrovik;

import android.content.DialogInterface;

class SUToolsWaypointItemListener implements DialogInterface.OnClickListener {
	final SUToolsWaypointDialogListener waypointDialog;
	final String[] choices;
	
	SUToolsWaypointItemListener(SUToolsWaypointDialogListener generic, String[] choices) {
		this.waypointDialog = generic;
		this.choices = choices;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	// which indexes choices directly, and the strings supplied by
    	// SUToolsWaypointDialogListener are all decimal, so which 4 gives 30000.
    	waypointDialog.activity.bindToActivityService(Integer.parseInt(choices[which]));
	}
}
