/*
 * Opens the record tab through NavigationUtils on click, using the fragment's app object and its
 * host activity.
 */
package com.garrovik.ui;

import android.view.View;

class RecordClickListener implements View.OnClickListener {
    final ActivitiesListFragment fragment;

    RecordClickListener(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        NavigationUtils.launchTab(NavTab.RECORD, fragment.getStravaApp(), fragment.getActivity());
    }
}
