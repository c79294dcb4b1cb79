/*
 * On click, starts the upload service if a network is reported available, and otherwise shows the
 * toast the fragment prepared. The fragment's view is refreshed in both cases.
 */
package com.garrovik.ui;

import android.content.Intent;
import android.view.View;

import com.garrovik.service.StravaUploadService;
import com.garrovik.util.ActivityUtils;

class UploadClickListener implements View.OnClickListener {
    final UnsyncedActivitiesFragment fragment;

    UploadClickListener(UnsyncedActivitiesFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        if (ActivityUtils.isNetworkAvailable(fragment.getActivity())) {
            Intent intent = new Intent(fragment.getActivity(), StravaUploadService.class);
            fragment.getActivity().startService(intent);
        } else {
            fragment.toast.show();
        }
        fragment.refreshView();
    }
}
