/*
 * A callback that receives a result code and a data Bundle, which may be null;
 * DetachableResultReceiver forwards results to it.
 */
package com.garrovik.persistence;

import android.os.Bundle;

public interface ResultListener {

	public void onResult(int resultCode, Bundle resultData);

}
