/*
 * Translates messages from the heart-rate client into listener calls for a manager it holds
 * weakly. Code 3 carries a state in arg1, mapped to IDLE, CONNECTING or CONNECTED. Codes 4 and 5
 * report failure or loss and schedule a reconnect. Code 6 carries a byte payload with battery and
 * beat. Once the manager has been collected, every message is dropped.
 */
package com.garrovik;

import android.os.Handler;
import android.os.Message;

import com.garrovik.util.AppLog;

import java.lang.ref.WeakReference;

class ZephyrMessageHandler extends Handler {
	ZephyrMessageHandler(ZephyrManager manager) {
		// The weak reference lets the manager be garbage-collected even while messages for it are
		// still queued.
		this.manager = new WeakReference<ZephyrManager>(manager);
	}

	@Override
	public void handleMessage(Message msg) {
		ZephyrManager manager = this.manager.get();
		if (manager != null) {
			switch (msg.what) {
			case 3:
				if (manager.listener != null) {
					switch (msg.arg1) {
					case 0:
						manager.listener.onStateChanged(ZephyrConnectionState.IDLE);
						break;
					case 1:
						manager.listener.onStateChanged(ZephyrConnectionState.CONNECTING);
						break;
					case 2:
						manager.listener.onStateChanged(ZephyrConnectionState.CONNECTED);
						break;
					// Other arg1 values are only logged.
					default:
						break;
					}
				}
				AppLog.verbose(ZephyrManager.TAG, msg.toString());
				break;
			case 4:
				if (manager.listener != null)
					manager.listener.onStateChanged(ZephyrConnectionState.CONNECTION_FAILED);
				AppLog.verbose(ZephyrManager.TAG, msg.toString());
				// A reconnect is scheduled even when no listener is set.
				manager.scheduleReconnect(manager);
				break;
			case 5:
				if (manager.listener != null)
					manager.listener.onStateChanged(ZephyrConnectionState.CONNECTION_LOST);
				AppLog.verbose(ZephyrManager.TAG, msg.toString());
				manager.scheduleReconnect(manager);
				break;
			case 6:
				byte[] payload = (byte[]) msg.obj;
				byte battery = payload[11];
				// The beat byte is masked to 0..255 so values above 127 stay positive; the battery
				// byte is passed as read.
				int beat = payload[12] & 0xFF; 
				AppLog.verbose(ZephyrManager.TAG, "beat=" + beat + ", battery=" + battery);
				if (manager.listener != null)
					manager.listener.onHeartRateAndBattery(beat, battery);
				break;
			default:
				break;
			}
		}
	}
	
	private WeakReference<ZephyrManager> manager;
}
