/*
 * Handles loaded heart-rate zones for the activity screen. When a heart-rate zone is present but
 * not yet in the details state, a DeferredRefreshTask is posted with exponential backoff up to
 * five times, and after that an error is shown. The zones, even null, are passed to the activity
 * each time data arrives. A not-premium error marks zones to be shown automatically and refreshes
 * the side panels, instead of the usual error handling.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.Zones;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.SqliteGateway;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;

class ZonesLoadCallback extends DialogGatewayListener<Zones> {

    final ActivityActivity activity;

    ZonesLoadCallback(ActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(Zones zones, boolean cached) {
        if (zones != null && zones.getHeartRateZone() != null && zones.getHeartRateZone().getResourceState() != Zones.Zone.RESOURCE_STATE_DETAILS) {
            // The activity's counter field is the retry count. Delays are 2, 4, 8, 16 and 32
            // seconds for attempts 1 to 5.
            if (activity.counter < 5) {
                // Back off exponentially before retrying
                activity.counter++;
                activity.handler.postDelayed(new DeferredRefreshTask(this), (long) (Math.pow(2, activity.counter) * 1000));
            } else {
                // give up
                getDialogPanel().showError(R.string.error_data_processing_taking_long_time, R.string.error_try_later_message);
            }
        }
        activity.updateZones(zones);
    }

    @Override
    protected void onError(Bundle errorData) {
        // This is an identity comparison, so only the shared NOT_PREMIUM bundle takes this branch.
        if (errorData == SqliteGateway.NOT_PREMIUM) {
            activity.autoShowZones = true;
            activity.updateSidePanels();
        } else {
            super.onError(errorData);
        }
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return (DialogPanel) activity.findViewById(R.id.activity_activity_dialog_panel);
    }
}
