/*
 * On click, switches to the record navigation tab by passing the app object and the activity to
 * NavigationUtils.launchTab.
 */
package com.garrovik;

import android.view.View;

import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

class FeedRecordClickListener implements View.OnClickListener {
    final FeedActivity activity;

    FeedRecordClickListener(final FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        NavigationUtils.launchTab(NavTab.RECORD, activity.getStravaApp(), activity);
    }
}
