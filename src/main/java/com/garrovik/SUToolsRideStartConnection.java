/*
 * Service connection the tools screen uses to start a simulated ride of the given type once the
 * activity service binds. The ride type is held from construction until the connection arrives.
 */
package com.garrovik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.garrovik.service.LocalBinder;
import com.garrovik.service.StravaActivityService;

class SUToolsRideStartConnection implements ServiceConnection {
	final SUToolsActivity activity;
	final int rideType;

	SUToolsRideStartConnection(SUToolsActivity genericWrapper, int rideType) {
		this.activity = genericWrapper;
		this.rideType = rideType;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be the service's LocalBinder; any other binder makes this cast throw.
		StravaActivityService activityService = ((LocalBinder)service).getService();
		
		// A ride starts only when the service holds no current activity and finds no abandoned
		// one. Otherwise a toast says why, and unbindService is reached only on the start path.
		if (activityService.isActivityEmpty()) {
			if (activityService.findAbandonedActivity() == null) {
				activityService.startSimulatedRide(rideType);
				this.activity.unbindService(this);
			} else {
				Toast.makeText(activity, "Not creating an in progress ride because there's an abandoned ride. " +
						"Handle that and try again.", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, "Not creating an in progress ride since you already have an in progress ride. " +
					"Discard and try again.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className) {}
}
