/*
 * Counts the satellites in each GPS status update and marks the activity's GPS state as signal not
 * found once no satellites have been seen for longer than the short timeout.
 */
package com.garrovik;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.garrovik.util.AppLimits;
import com.garrovik.util.AppLog;

import java.util.Iterator;

class GpsSatelliteListener implements GpsStatus.Listener {
    final NewRideActivity activity;

    GpsSatelliteListener(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Events other than satellite status are ignored.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            GpsStatus status = activity.locationHelper.getLocationManager().getGpsStatus(null);
            Iterable<GpsSatellite> sats = status.getSatellites();
            Iterator<GpsSatellite> satI = sats.iterator();
            int count = 0;
            while (satI.hasNext()) {
                satI.next();
                count++;
            }
            AppLog.verbose("NewRideActivity", "GPS # is " + count);
            // gpsFixTimeout holds -1 until the first empty report. That report only records the
            // time, and a later empty report past AppLimits.getShortTimeout() sets the state. A
            // report that has satellites leaves the timestamp unchanged here.
            if (count == 0) {
                if (activity.gpsFixTimeout == -1)
                    activity.gpsFixTimeout = System.currentTimeMillis();
                else if (System.currentTimeMillis() - activity.gpsFixTimeout > AppLimits.getShortTimeout())
                    activity.setGpsState(GpsState.SIGNAL_NOT_FOUND);
            }
        }
    }
}
