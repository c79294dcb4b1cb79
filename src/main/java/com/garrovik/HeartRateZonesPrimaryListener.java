/*
 * When the primary value changes, selects that zone on the fragment's donut chart, then refreshes
 * the zone bucket for the same value.
 */
package com.garrovik;

import com.garrovik.util.IntValueListener;

/*package*/ class HeartRateZonesPrimaryListener implements IntValueListener {

	@Override
	public void onValueChanged(int value) {
		fragment.donutChart.selectZone(value);
		fragment.updateZoneBucket( value );
	}
	
	HeartRateZonesPrimaryListener(ActivityHeartRateZonesFragment fragment) {
		this.fragment = fragment;
	}

	final ActivityHeartRateZonesFragment fragment;
}
