/*
 * Runs on the reporter's handler after the retry delay and sends another update attempt.
 */
package com.garrovik.service;

/* package */class RetryRunnable implements Runnable {
    final PlaybackReporter reporter;

    RetryRunnable(PlaybackReporter runner) {
        reporter = runner;
    }

    @Override
    public void run() {
        reporter.attemptUpdate();
    }
}
