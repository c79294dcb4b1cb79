/*
 * Forwards each tab check in the charts tab group to the fragment, passing the checked button's id
 * as the chart type to select.
 */
package com.garrovik;

import android.widget.RadioButton;

import com.garrovik.ui.StravaTabGroup;
import com.garrovik.ui.TabGroupListener;

class ChartsTabGroupListener implements TabGroupListener {
	ChartsTabGroupListener(ActivityChartsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabChecked(StravaTabGroup source, RadioButton which, int checkedId) {
		fragment.selectChartType(checkedId);
	}

	final ActivityChartsFragment fragment;
}
