package com.garrovik.service;

import android.os.Binder;

import com.garrovik.util.AppLog;

/**
 * In-process binding: clients receive the service object itself, which only works for callers in
 * the same process.
 */
public class LocalBinder extends Binder {
    final StravaActivityService service;

    public LocalBinder(StravaActivityService service) {
        this.service = service;
    }

    public StravaActivityService getService() {
       // Return the service so clients can call its public methods
        AppLog.verbose("StravaActivityService", "LocalBinder.getService()");
        return service;
    }
}
