/*
 * Profile screen for running: supplies a RunProfileTabListener and makes RUNNING the default sport
 * type.
 */
package com.garrovik;

import com.garrovik.ui.TabGroupListener;

public class RunProfileActivity extends ProfileActivity {

	@Override
	protected TabGroupListener createTabListener() {
		return new RunProfileTabListener(this);
	}

	@Override
	protected SportType getDefaultActivityType() {
		return SportType.RUNNING;
	}
}
