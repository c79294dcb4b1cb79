/*
 * Receives a training video from the gateway for the details screen. After the base handling it
 * stores the video on the activity and refreshes its views, whether or not the data came from the
 * local cache. It supplies no dialog panel.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.TrainingVideo;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

class TrainingVideoLoadCallback extends DialogGatewayListener<TrainingVideo> {
	
	final TrainingVideoDetailsActivity activity;
	
	TrainingVideoLoadCallback(TrainingVideoDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected DialogPanel getDialogPanel() {
		return null;
	}
	
	@Override
	protected void onError(Bundle errorBundle) {
		super.onError(errorBundle);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDataWithCacheFlag(TrainingVideo data, boolean isLocal) {
		super.onDataWithCacheFlag(data, isLocal);
		activity.trainingVideo = data;
		activity.updateViews();
	}
}
