/*
 * Turns a Facebook post result into a short toast on the map screen: status 0 reports success and
 * status 1 reports an error.
 */
package com.garrovik;

import android.os.Bundle;
import android.widget.Toast;

import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;

class FacebookShareResultHandler implements ResultListener {
    final MapActivity mapActivity;

    FacebookShareResultHandler(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    /**
     * @see com.garrovik.persistence.ResultListener#onResult(int, android.os.Bundle)
     */
    @Override
    public void onResult(int status, Bundle resultData) {
        int toastMessage;
        if (status == 0) {
            toastMessage = R.string.activity_share_dialog_facebook_post_success;
        } else if (status == 1) {
            toastMessage = R.string.activity_share_dialog_facebook_post_error;
        } else {
            // Any other status returns here, so no toast is shown.
            return;
        }
        // The chosen string resource id is resolved against the map screen before it is shown.
        Toast.makeText(mapActivity, mapActivity.getString(toastMessage), Toast.LENGTH_SHORT).show();
    }
}
