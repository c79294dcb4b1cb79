// Stand-in for the heart-rate strap client com.hrm.bluetooth.HeartRateSensorClient (a Bluetooth device library), which no registry serves.
package com.hrm.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

/**
 * Reports to its Handler as the strap client does: {@code what} 3 for a state change (arg1 0 idle,
 * 1 connecting, 2 connected), 4 for a failed connection, 5 for a lost one and 6 for a data packet.
 * No strap can be reached here, so every connection attempt fails and no packet ever comes.
 */
public class HeartRateSensorClient {
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public static final int MESSAGE_STATE_CHANGE = 3;
    public static final int MESSAGE_CONNECTION_FAILED = 4;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_READ = 6;

    private final Handler handler;
    private int state = STATE_IDLE;

    public HeartRateSensorClient(Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void connect(BluetoothDevice device) {
        setState(STATE_CONNECTING);
        handler.obtainMessage(MESSAGE_CONNECTION_FAILED, device.getAddress()).sendToTarget();
        setState(STATE_IDLE);
    }

    public synchronized void stop() {
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        state = newState;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }
}
