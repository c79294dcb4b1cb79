/*
 * Connection states that the manager and its message handler report to a ZephyrListener.
 */
package com.garrovik;

public enum ZephyrConnectionState {
	IDLE,  
	CONNECTING,
	CONNECTED,
	CONNECTION_FAILED,
	CONNECTION_LOST,
	NO_PAIRED_DEVICES,
	BT_DISABLED,
}
