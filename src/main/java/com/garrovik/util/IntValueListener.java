/*
 * A callback that is handed a single new int value.
 */
package com.garrovik.util;

public interface IntValueListener {

	public void onValueChanged(int newValue);

}
