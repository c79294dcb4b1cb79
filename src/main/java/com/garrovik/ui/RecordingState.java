/*
 * Four states: not recording, recording unlocked, recording locked, or paused.
 */
package com.garrovik.ui;

enum RecordingState {

    NOT_RECORDING,

    RECORDING_UNLOCKED,

    RECORDING_LOCKED,

    PAUSED
}
