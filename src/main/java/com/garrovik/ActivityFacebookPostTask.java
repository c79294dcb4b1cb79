package com.garrovik;

import android.os.Bundle;

import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.VoidResult;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;

/** 
 * Shows the progress indicator while the Facebook post runs and reports
 * success on the activity's dialog panel.
 */
/*package*/ class ActivityFacebookPostTask extends DialogGatewayListener<VoidResult> {
	ActivityFacebookPostTask(ActivityActivity activity) { this.activity = activity; }

	@Override protected void onStart() {
		// The spinner stays visible until either onError or onDataWithCacheFlag hides it.
		activity.setSupportProgressBarIndeterminateVisibility(true);
	}
	@Override protected void onError(Bundle errorBundle) {
		// TODO: what if session expired?
		super.onError( errorBundle );
		activity.setSupportProgressBarIndeterminateVisibility(false);
	} 
	@Override protected void onDataWithCacheFlag(VoidResult result, boolean dataIsFresh) {
		super.onDataWithCacheFlag( result, dataIsFresh );
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// Success is shown only after the base class has processed the result.
		getDialogPanel().showSuccess( R.string.activity_share_dialog_facebook_post_success, -1 );
	}

	@Override protected DialogPanel getDialogPanel() {
		return activity.getDialogPanel();
	}

	final ActivityActivity activity;
}
