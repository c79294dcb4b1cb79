/*
 * Runnable that asks the callback's activity to refresh its zones each time it runs.
 */
package com.garrovik;

class DeferredRefreshTask implements Runnable {
    final ZonesLoadCallback callback;
    DeferredRefreshTask(ZonesLoadCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.activity.refreshZones();
    }
}
