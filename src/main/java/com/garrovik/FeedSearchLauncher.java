/*
 * When run, starts AthleteSearchActivity from the feed activity, so the launch can be passed
 * around as a Runnable.
 */
package com.garrovik;

import android.content.Intent;

class FeedSearchLauncher implements Runnable {
    final FeedActivity activity;

    FeedSearchLauncher(final FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(
            new Intent(activity, AthleteSearchActivity.class));
    }
}
