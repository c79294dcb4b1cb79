package com.garrovik.ui;

import android.os.Bundle;

import com.garrovik.persistence.ResultListener;

class DialogResultHandler implements ResultListener {
    final ActivitiesListFragment fragment;

    DialogResultHandler(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // Code 1 is shown as a failed load with an empty result bundle. Other codes are ignored.
        if (resultCode == 1) {
            fragment.host.showLoadResult(false, new Bundle());
        }
    }
}
