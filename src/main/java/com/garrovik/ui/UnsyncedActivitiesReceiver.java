/*
 * Calls refreshView on the fragment it was built with for every broadcast it receives, without
 * reading the intent.
 */
package com.garrovik.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnsyncedActivitiesReceiver extends BroadcastReceiver {

    final UnsyncedActivitiesFragment fragment;

    UnsyncedActivitiesReceiver(UnsyncedActivitiesFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshView();
    }
}
