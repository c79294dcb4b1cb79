/*
 * Re-sends the live activity upload once LiveActivityCallback's backoff delay expires, reusing the
 * same receiver, and does nothing if LiveManager has since cleared its live activity.
 */
package com.garrovik.service;

class LiveActivityRetryTask implements Runnable {
    final LiveActivityCallback task;

    LiveActivityRetryTask(LiveActivityCallback task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.manager.liveActivity != null) {
            // retry
            task.manager.gateway.postLiveActivity(task.manager.liveActivity.getActivityType(), task.manager.activityResultReceiver);
        }
    }
}
