package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.Activity;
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
        // Status 0 shows the activity read from the "gson" extra and status 1 closes the screen.
        // Any other status is ignored.
        if (status == 0) {
            Activity activity = (Activity) resultData
                    .getSerializable("gson");
            mapActivity.showActivity(activity);
        } else if (status == 1) {
            mapActivity.finish();
        }
    }
}
