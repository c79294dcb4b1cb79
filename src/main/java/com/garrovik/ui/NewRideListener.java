/*
 * One callback for each recording action: start, pause, resume, finish, lock and unlock.
 */
package com.garrovik.ui;

/**
 * Hears the user's presses on RecordButtons.
 */
public interface NewRideListener {
    void onStartRecording();

    void onPauseRecording();

    void onResumeRecording();

    void onFinishRecording();

    void onLockRecording();

    void onUnlockRecording();
}
