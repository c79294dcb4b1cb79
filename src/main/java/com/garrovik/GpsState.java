/*
 * Lists the GPS states that the new-ride screen shows: ok, signal not found and calibrating.
 */
package com.garrovik;

enum GpsState {
    OK, SIGNAL_NOT_FOUND, CALIBRATING
}
