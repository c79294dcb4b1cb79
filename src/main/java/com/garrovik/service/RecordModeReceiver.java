/*
 * Applies record-mode change broadcasts for LiveManager, which registers this receiver for
 * "com.garrovik.RecordMode" local broadcasts. An intent without a mode extra is ignored, and
 * setRecordMode may still stay in HIGH mode.
 */
package com.garrovik.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RecordModeReceiver extends BroadcastReceiver {
    final LiveManager manager;

    RecordModeReceiver(LiveManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final RecordMode requestedMode = (RecordMode) intent.getSerializableExtra("com.garrovik.record.mode");
        if (requestedMode != null) {
            manager.setRecordMode(requestedMode);
        }
    }
}
