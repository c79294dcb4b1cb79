package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.Activity;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;

class ActivityResultHandler implements ResultListener {
    final MapActivity mapActivity;

    ActivityResultHandler (MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    /**
     * @see com.garrovik.persistence.ResultListener#onResult(int, android.os.Bundle)
     */
    @Override
    public void onResult(int status, Bundle resultData) {
        // SUCCESS shows the activity read from the "gson" extra and FAILURE closes the screen.
        // Any other status is ignored.
        if (status == Gateway.SUCCESS) {
            Activity activity = (Activity) resultData
                    .getSerializable(Gateway.DEFAULT_BUNDLE_KEY);
            mapActivity.showActivity(activity);
        } else if (status == Gateway.FAILURE) {
            mapActivity.finish();
        }
    }
}
