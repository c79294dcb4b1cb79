/*
 * Retry step posted on the manager's handler. It calls connect again and, if that finds no device
 * or Bluetooth is off, schedules itself again through scheduleReconnect, which replaces any
 * pending copy.
 */
package com.garrovik;

import com.garrovik.util.AppLog;

import java.lang.ref.WeakReference;

class ZephyrReconnectTask
    implements Runnable
{
    public void run()
    {
        AppLog.verbose(TAG, "Trying to reacquire HRM");
        // The manager is held weakly; once it has been collected the task does nothing and retries
        // stop.
        final ZephyrManager zephyrManager = manager.get();
        if(zephyrManager != null)
        {
        	// An existing connection only logs a warning and clears queued copies; the connect
        	// call below still runs.
        	if ( zephyrManager.isConnected()) {
                AppLog.warn(TAG, "Trying to reconnect to HRM, but already connected");
                zephyrManager.handler.removeCallbacks(this);
            }
        	// True means a device was found and a connection requested. A later failure arrives as
        	// a handler message, which schedules a new retry.
        	if ( zephyrManager.connect() ) {
                AppLog.verbose(TAG, "Found HRM, trying to reconnect");
                zephyrManager.handler.removeCallbacks(this);
            } else {
                AppLog.verbose(TAG, "Didn't find HRM, scheduling a retry");
                zephyrManager.scheduleReconnect(zephyrManager);
            }
        }
    }

    ZephyrReconnectTask(ZephyrManager zephyrManager)
    {
        manager = new WeakReference<ZephyrManager>(zephyrManager);
    }

    private WeakReference<ZephyrManager> manager;
    private static final String TAG = "ZephyrManager";
}
