/*
 * Gives result listeners a default failure handler that picks a dialog title and message from the
 * failure bundle.
 */
package com.garrovik.persistence;

import android.os.Bundle;

import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;

/** A result listener that displays a dialog panel when an error occurs */
public abstract class DialogGatewayListener<T> extends GatewayResultHandler<T> {
    protected abstract DialogPanel getDialogPanel();

    @Override
    protected void onError(Bundle resultData) {
        DialogPanel dialogPanel = getDialogPanel();
        // With no panel, the error is not shown at all.
        if (dialogPanel != null) {
            // Each test compares against a shared Bundle constant that NetworkCallRunnable sends
            // unchanged. LOGGED_OUT, NOT_PREMIUM, exception bundles and null all reach the
            // fallback.
            if (Gateway.NO_INTERNET_CONNECTION.equals(resultData)) {
                dialogPanel.showError(R.string.error_no_internet_title, R.string.error_no_data_message);
            } else if (Gateway.NETWORK_ERROR.equals(resultData)) {
                dialogPanel.showError(R.string.error_network_error_title, R.string.error_try_later_message);
            } else if (Gateway.MAINTENANCE_MODE_ERROR.equals(resultData)) {
                dialogPanel.showError(R.string.error_maintenance_title, R.string.maintenance_mode);
            } else if (Gateway.SERVER_ERROR.equals(resultData)) {
                dialogPanel.showError(R.string.error_server_error_title, R.string.error_server_error);
            } else {
                // Fallback for all other errors
                dialogPanel.showError(R.string.error_server_not_responding, R.string.error_try_later_message);
            }
        }
    }
}
