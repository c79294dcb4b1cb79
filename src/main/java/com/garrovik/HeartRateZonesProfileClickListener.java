/*
 * Opens ProfileEditActivity from the heart-rate zones fragment with 3 under the profileFieldFocus
 * extra. The pace/power zones listener opens the same screen with 1.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

/*package*/ class HeartRateZonesProfileClickListener implements View.OnClickListener {
	HeartRateZonesProfileClickListener(ActivityHeartRateZonesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent( fragment.getActivity(), ProfileEditActivity.class );
		intent.putExtra( "profileFieldFocus", 3 );
		fragment.startActivity( intent );
	}

	final ActivityHeartRateZonesFragment fragment;
}
