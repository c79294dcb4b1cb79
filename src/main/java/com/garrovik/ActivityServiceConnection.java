package com.garrovik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garrovik.data.ActiveActivity;
import com.garrovik.service.LocalBinder;
import com.garrovik.util.AppLog;

class ActivityServiceConnection implements ServiceConnection {
    final NewRideActivity activity;

    ActivityServiceConnection(NewRideActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes the service from the local binder, offers any abandoned ride and
     * starts or resumes a ride if one was requested.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The service must be assigned first; every later step here dereferences it.
        activity.activityService = ((LocalBinder) service).getService();
        AppLog.verbose("NewRideActivity", "NewRideAcitivity.ServiceConnection.onServiceConnected Bound strava service");
        activity.updateRecordButtons();
        // Abandoned rides are offered only when no ride is already active.
        if (!activity.isRecording()) {
            ActiveActivity potentialAbandoned = activity.activityService.findAbandonedActivity();
            if (potentialAbandoned != null) {
                activity.abandonedRide = potentialAbandoned.getActivity();
                activity.showDialog(NewRideActivity.ABANDONED_RIDE_DIALOG);
            }
        }

        activity.activityService.setListener(activity.heartRateController);
        activity.serviceBound = true;
        // A start request is ignored while the service is already recording. If nfcTogglePending is
        // also set, the else branch then resumes that recording.
        if (activity.nfcAutoStart && (!activity.activityService.isRecording())) {
            // It's been requested that we start a new activity
            activity.onRecordButtonClick();
        } else if (activity.nfcTogglePending) {
            // It's been requested that we resume a stopped activity
            if (activity.activityService.isRecording()) {
                activity.resumeRecording();
            } else {
                // Nothing is recording to resume, so a fresh ride is started instead.
                activity.onRecordButtonClick();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        AppLog.verbose("NewRideActivity", "NewRideAcitivity.ServiceConnection.onServiceDisconnected Unbound strava service");
        activity.activityService = null;
        activity.serviceBound = false;
    }
}
