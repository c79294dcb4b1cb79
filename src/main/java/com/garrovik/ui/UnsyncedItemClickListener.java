/*
 * On click, passes the title and message strings to the fragment's exportActivity. Both strings
 * are fixed when the listener is built.
 */
package com.garrovik.ui;

import android.view.View;

class UnsyncedItemClickListener implements View.OnClickListener {
    final UnsyncedActivitiesFragment fragment;
    final String title;
    final String message;

    UnsyncedItemClickListener(UnsyncedActivitiesFragment fragment, String title, String message) {
        this.fragment = fragment;
        this.title = title;
        this.message = message;
    }

    public void onClick(View v) {
        fragment.exportActivity(title, message);
    }
}
