package com.garrovik.ui;

import android.os.Bundle;

/**
 * Callback for loading current state of a list.
 */
public interface ListLoadListener {
    public void showLoading();
    /**
     * Success is reported with a null bundle; failures pass error data, which may be empty.
     */
    public void showLoadResult(boolean success, Bundle resultData);
}
