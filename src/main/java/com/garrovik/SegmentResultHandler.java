package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.Segment;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;

class SegmentResultHandler implements ResultListener {
    final MapActivity mapActivity;

    SegmentResultHandler (MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    /**
     * @see com.garrovik.persistence.ResultListener#onResult(int, android.os.Bundle)
     */
    @Override
    public void onResult(int status, Bundle resultData) {
        // Only SUCCESS updates anything. The segment is stored before the map is redrawn and the
        // share buttons are refreshed, so both see it.
        if (status == Gateway.SUCCESS) {
            mapActivity.segment = (Segment) resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY);
            mapActivity.redrawMap();
            mapActivity.updateShareButtons();
        }
    }
}
