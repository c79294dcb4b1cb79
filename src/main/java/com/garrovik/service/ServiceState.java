/*
 * Service lifecycle states; location re-registration only happens in RECORDING.
 */
package com.garrovik.service;

enum ServiceState {
    STOPPED, PAUSED, RECORDING, CALIBRATING
}
