/*
 * Mirrors the primary listener: a value change applies that selection to the fragment's zone
 * buttons, then refreshes the zone bucket for it.
 */
package com.garrovik;

import com.garrovik.util.IntValueListener;

class HeartRateZonesSecondaryListener implements IntValueListener {

	@Override
	public void onValueChanged(int value) {
		fragment.zoneButtons.applySelection(value);
		fragment.updateZoneBucket( value );
	}

	HeartRateZonesSecondaryListener(ActivityHeartRateZonesFragment fragment) {
		this.fragment = fragment;
	}

	final ActivityHeartRateZonesFragment fragment; 
}
