package com.garrovik.ui;

import android.os.Bundle;

import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;

class DialogResultHandler implements ResultListener {
    final ActivitiesListFragment fragment;

    DialogResultHandler(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // FAILURE is shown as a failed load with an empty result bundle. Other codes are ignored.
        if (resultCode == Gateway.FAILURE) {
            fragment.host.showLoadResult(false, new Bundle());
        }
    }
}
