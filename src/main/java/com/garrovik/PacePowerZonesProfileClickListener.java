/*
 * Opens ProfileEditActivity from the pace/power zones fragment with 1 under the profileFieldFocus
 * extra. The heart-rate zones listener opens the same screen with 3.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

/*package*/ class PacePowerZonesProfileClickListener implements View.OnClickListener {
	PacePowerZonesProfileClickListener(ActivityPacePowerZonesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent( fragment.getActivity(), ProfileEditActivity.class );
		intent.putExtra( "profileFieldFocus", 1 );
		fragment.startActivity( intent );
	}
	
	final ActivityPacePowerZonesFragment fragment;
}
