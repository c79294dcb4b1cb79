/*
 * Passes results that arrive at an Android ResultReceiver on to a ResultListener that can be
 * swapped or detached at any time. A result that arrives while no listener is set is logged and
 * dropped.
 */
package com.garrovik.persistence;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.garrovik.util.AppLog;

public class DetachableResultReceiver extends ResultReceiver {

	private static final String TAG = "DetachableResultReceiver";
	private ResultListener target;

	public DetachableResultReceiver(Handler handler) {
		super(handler);
	}

	public synchronized void clearTarget() {
		target = null;
	}

	public synchronized void setTarget(ResultListener target) {
		this.target = target;
	}

	@Override
	protected synchronized void onReceiveResult(int resultCode, Bundle resultData) {
		if (target != null) target.onResult(resultCode, resultData);
		else
			AppLog.warn(TAG, "Dropping result on floor for code " + resultCode + ": " + (resultData == null ? "null"
					: resultData.toString()));
	}

}
