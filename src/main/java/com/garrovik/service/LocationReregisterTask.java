/*
 * Restarts location monitoring when recording has gone over a minute without a fix.
 * ServiceTimerTask posts this task to the service handler, and the state is checked again under
 * stateLock because it may have changed since then.
 */
package com.garrovik.service;

import android.os.SystemClock;

import com.garrovik.util.AppLog;

class LocationReregisterTask implements Runnable {
    final ServiceTimerTask task;

    LocationReregisterTask(ServiceTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (task.service.stateLock) {
            // Elapsed time since the last fix, for example 75000 ms, which is over the limit while
            // RECORDING and triggers a stop followed by a start.
            long elapsed = SystemClock.elapsedRealtime() - task.service.lastLocationTime;

            if (task.service.state == ServiceState.RECORDING && elapsed > 60000) {
                // no location update for over a minute: re-register the location listener
                AppLog.verbose("StravaActivityService", "Reregistering location listener since last location update was called " + elapsed + " ms ago!");
                task.service.stopMonitor();
                task.service.startMonitor();
            }
        }
    }
}
