/*
 * Reacts to upload-service broadcasts on the feed. If the service's unknown-error flag is set, it
 * shows the upload failure and nothing else. Otherwise the "state" extra selects a success message
 * or one of two error messages, and then the feed's onDone is called.
 */
package com.garrovik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrovik.run.R;
import com.garrovik.service.StravaUploadService;
import com.garrovik.service.UploadStatus;

class UploadStateReceiver extends BroadcastReceiver {
	final FeedActivity feedActivity;
	
	UploadStateReceiver(FeedActivity feedActivity) {
		this.feedActivity = feedActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Checked before the intent; when it is set, the state extra is not read and onDone is not
		// called.
		if (StravaUploadService.unknownErrorOccurred) {
			feedActivity.showUploadFailure();
		} else {
			UploadStatus status = (UploadStatus) intent.getSerializableExtra("state");
			
			// A missing state, or a status other than these three, shows no message but still
			// reaches onDone.
			if (status != null) {
				if (status == UploadStatus.SUCCESS) {
					feedActivity.dialogPanel.showSuccess(R.string.upload_service_success, -1);
				} else if (status == UploadStatus.NOT_LOGGED_IN) {
					feedActivity.dialogPanel.showError(R.string.upload_service_failed, R.string.upload_service_logged_out_text);
				} else if (status == UploadStatus.NETWORK_ERROR) {
					feedActivity.dialogPanel.showError(R.string.upload_service_failed, R.string.upload_failed_no_internet);
				}
			}
			
			feedActivity.onDone();
		}
	}
}
