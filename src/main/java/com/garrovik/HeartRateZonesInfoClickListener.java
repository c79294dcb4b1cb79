/*
 * Click handler that opens HeartRateInformationActivity from the heart-rate zones fragment. It
 * uses the fragment's host activity as the intent context and starts the activity through the
 * fragment.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

/*package*/ class HeartRateZonesInfoClickListener implements View.OnClickListener {
	HeartRateZonesInfoClickListener(ActivityHeartRateZonesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent( fragment.getActivity(), HeartRateInformationActivity.class );
		fragment.startActivity( intent );
	}

	final ActivityHeartRateZonesFragment fragment;
}
