package com.garrovik.service;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and hands re-registration to the service handler.
 */
class ServiceTimerTask extends TimerTask {
    final StravaActivityService service;

    ServiceTimerTask(StravaActivityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.state == ServiceState.RECORDING) {
            // don't re-register if we are not in a recording state
            service.handler.post(new LocationReregisterTask(this));
        }
    }
}
