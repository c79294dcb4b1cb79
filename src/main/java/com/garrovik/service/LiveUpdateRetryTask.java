/*
 * Re-sends the live update batch once LiveUpdateCallback's backoff delay expires, through the same
 * update receiver and with the same 10000 argument.
 */
package com.garrovik.service;

class LiveUpdateRetryTask implements Runnable {
    final LiveUpdateCallback owner;

    LiveUpdateRetryTask(LiveUpdateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // retry
        owner.manager.gateway.putLiveActivityUpdate(owner.manager.liveActivity, 10000, owner.manager.updateResultReceiver);
    }
}
