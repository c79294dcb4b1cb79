/*
 * Loads the stream URL for the player activity. It shows the progress indicator on start and hides
 * it on error, and the base listener reports errors on the activity's dialog panel. On success it
 * records whether the URL uses the rtsp scheme, hands the URI to the video view and stores the
 * view id.
 */
package com.garrovik;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.TrainingVideoStreamUrl;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

class TrainingVideoStreamUrlLoader extends DialogGatewayListener<TrainingVideoStreamUrl> {
	TrainingVideoStreamUrlLoader( TrainingVideoPlayerActivity activity ) {
		this.activity = activity;
	}

	@Override
	protected void onStart() {
		// Success does not hide the indicator here; the prepared listener hides it once playback
		// is ready.
		activity.setProgressVisible( true );
		super.onStart();
	}

	@Override
	protected void onError(Bundle error) {
		activity.setProgressVisible( false );
		super.onError(error);
	}

	@Override
	protected void onDataWithCacheFlag(TrainingVideoStreamUrl result, boolean dataIsFresh) {
		Uri streamUrl = Uri.parse(result.getStreamUrl());
		// isRtsp is set before the URI reaches the video view, and the prepared listener and
		// progress tracker later read it.
		activity.isRtsp = streamUrl.getScheme().equals("rtsp");
		activity.videoView.setVideoURI(Uri.parse(result.getStreamUrl()));
		activity.viewId = result.getViewId();
	}

	@Override
	protected DialogPanel getDialogPanel() {
		return activity.dialogPanel;
	}
	
	final TrainingVideoPlayerActivity activity;
}
