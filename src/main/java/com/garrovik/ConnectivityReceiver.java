/*
 * Refreshes the segment-matching and activity-status icons on the new-ride screen when a
 * connectivity broadcast arrives, passing each feature's enabled flag along with the online state.
 */
package com.garrovik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.lang.ref.WeakReference;

class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * The activity is held weakly so that the receiver does not keep it alive. Once the activity
     * is collected, broadcasts are dropped.
     */
    private final WeakReference<NewRideActivity> activityRef;

    ConnectivityReceiver(NewRideActivity activity) {
        this.activityRef = new WeakReference<NewRideActivity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NewRideActivity activity = activityRef.get();
        if (activity != null) {
            // A missing extra counts as connected, so online is true unless the broadcast says
            // there is no connectivity.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            boolean online = !noConnectivity;
            activity.updateSegmentMatchingIcon(activity.isSegmentMatchingEnabled(), online);
            activity.updateActivityStatusIcon(activity.isActivityStatusEnabled(), online);
        }
    }
}
