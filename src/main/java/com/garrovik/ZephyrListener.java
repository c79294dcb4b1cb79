/*
 * Callback for the manager's connection state changes and its heart-rate and battery readings.
 */
package com.garrovik;

public interface ZephyrListener {
	void onStateChanged( ZephyrConnectionState state );
	void onHeartRateAndBattery( int heartRate, int batteryLevel );
}
