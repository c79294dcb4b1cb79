/*
 * Re-posts itself every 333 ms on the activity handler and, while a ride is recording, refreshes
 * every view with two slower flags.
 */
package com.garrovik;

class BlinkRunnable implements Runnable {
    final NewRideActivity activity;
    private int phase;
    private int counter;

    BlinkRunnable(NewRideActivity activity) {
        this.activity = activity;
        phase = 0;
        counter = 0;
    }

    @Override
    public void run() {
        // phase is 0 on every third tick, about every 999 ms, and counter is 0 on every tenth
        // tick, about every 3.3 s.
        phase = (phase + 1) % 3;
        counter = (counter + 1) % 10;
        if (activity.isRecording())
            activity.refreshAll(phase == 0, counter == 0);
        activity.handler.postDelayed(this, 333);
    }
}
