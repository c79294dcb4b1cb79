/*
 * Dialog item handler that parses the chosen waypoint string to an int and passes it to the tools
 * screen's generateTestRide.
 */
package com.garrovik;

import android.content.DialogInterface;

class SUToolsWaypointPromptItemListener implements DialogInterface.OnClickListener {
	final SUToolsWaypointPromptListener waypointPrompt;
	final String[] choices;
	
	SUToolsWaypointPromptItemListener(SUToolsWaypointPromptListener generic, String[] choices) {
		this.waypointPrompt = generic;
		this.choices = choices;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes choices directly, so which 0 yields 100 from the list
		// SUToolsWaypointPromptListener supplies.
		this.waypointPrompt.activity.generateTestRide(Integer.parseInt(choices[which]));
	}
}
