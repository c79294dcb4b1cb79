/*
 * Connects a heart-rate sensor client over Bluetooth to the first bonded device whose name has the
 * expected prefix, and reports progress to a listener. The client posts its messages to a
 * ZephyrMessageHandler, which turns them into listener calls. On failure or loss the handler asks
 * the manager to schedule a ZephyrReconnectTask. That task retries every ten seconds until connect
 * finds a device. start and stop are synchronized, and started stops start from connecting twice.
 */
package com.garrovik;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.text.TextUtils;

import com.hrm.bluetooth.HeartRateSensorClient;
import com.garrovik.util.AppLog;

import java.util.Set;

public class ZephyrManager {

	ZephyrListener listener = null;
    private HeartRateSensorClient heartRateClient = null;
    private String deviceAddress = null;
    private boolean started = false;
    
    /**
     * Field initializers run before the constructor body, so the handler already exists when the
     * client is given it.
     */
    Handler handler = new ZephyrMessageHandler(this);
    private final ZephyrReconnectTask reconnectTask;

    public ZephyrManager(ZephyrListener listener) {
    	this.listener = listener;
    	heartRateClient = new HeartRateSensorClient(handler);
    	reconnectTask = new ZephyrReconnectTask(this);
    }

    final void scheduleReconnect(ZephyrManager manager)
    {
        // Removing any pending copy first keeps at most one reconnect queued, so repeated failure
        // messages do not stack up retries.
        handler.removeCallbacks(manager.reconnectTask);
        handler.postDelayed(manager.reconnectTask, 10000);
    }

    
    public synchronized void start() {
        AppLog.verbose(TAG, "start()");

    	// started is set only after a successful connect call, so a start that fails can be
    	// retried by calling start again.
    	if ( !started ) {
    		connect();    		
    	}
    }
    
    /**
     * Returns true only when a matching device was found and the client was asked to connect.
     * Whether the link comes up is reported later through handler messages.
     */
    final boolean connect() {
        boolean ret = true;
    	final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter != null && btAdapter.isEnabled()) {
			deviceAddress = findPairedDeviceAddress(btAdapter);
			if (!TextUtils.isEmpty(deviceAddress)) {
				BluetoothDevice btdevice = btAdapter.getRemoteDevice(deviceAddress);
		    	heartRateClient.connect(btdevice);
		    	// started becomes true as soon as the connect request is made, before the link is
		    	// up.
		    	started = true;
	    	} else {
	        	// Both failure branches notify the listener and return false, which makes the
	        	// reconnect task try again later.
	        	if (listener != null)
	        		listener.onStateChanged(ZephyrConnectionState.NO_PAIRED_DEVICES);
		        AppLog.warn(TAG, "No paired Zephyr Devices");
		        ret = false;
	    	}
	    } else {
        	if (listener != null)
        		listener.onStateChanged(ZephyrConnectionState.BT_DISABLED);
	        AppLog.warn(TAG, "BT null or disabled");
	        ret = false;    		    	
	    }
    	return ret;
    }

    public synchronized void stop() {
        AppLog.verbose(TAG, "stop()");
    	heartRateClient.stop();
        // Cancels any queued reconnect so a stopped manager is not reconnected by a pending retry.
        handler.removeCallbacks(reconnectTask);
       	started = false;
    }
    
    public boolean isConnected() {
    	// state 2 is the connected state
    	return (heartRateClient != null && (heartRateClient.getState() == 2)) ? true : false;
    }
    
	/**
	 * Returns the address of the first bonded device, in the set's iteration order, whose non-null
	 * name has the prefix, or null if there is none. connect treats a null address as empty.
	 */
	private String findPairedDeviceAddress(final BluetoothAdapter btAdapter) {
		Set<BluetoothDevice> bondedDevices = btAdapter.getBondedDevices();
		if (bondedDevices.size() > 0) {
			for (BluetoothDevice pairedDevice : bondedDevices) {
				if (pairedDevice != null) {
					String pairedDeviceName = pairedDevice.getName();
					if (pairedDeviceName != null && pairedDeviceName.startsWith("HXM")) {
						return pairedDevice.getAddress();
					}
				}
			}
		}
		return null;
	}
    
    static final String TAG = "ZephyrManager";
}
