/*
 * Callback interface with a single no-argument method, onDone.
 */
package com.garrovik;

public interface SaveListener {
    public void onDone();
}
