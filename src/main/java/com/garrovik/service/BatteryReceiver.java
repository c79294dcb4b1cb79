/*
 * Turns battery broadcasts into a RecordMode and rebroadcasts it in-process under
 * "com.garrovik.RecordMode". A battery-changed broadcast yields LOW below about a third of charge
 * and MEDIUM otherwise, a battery-low broadcast yields OFF, and any other action sends MEDIUM.
 */
package com.garrovik.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;

import com.garrovik.util.AppLog;

public class BatteryReceiver extends BroadcastReceiver {
    @TargetApi(5)
    @Override
    public void onReceive(Context context, Intent intent) {       
        // MEDIUM is kept for any action other than the two checked below.
        RecordMode recordMode = RecordMode.MEDIUM;

        if (android.content.Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // A zero scale is replaced by 1 to avoid dividing by zero. For example, level 30 of
            // scale 100 gives 0.30, so LOW; missing extras give -1/-1 = 1.0, so MEDIUM.
            float levelPercent = (float) level / (float) (scale == 0 ? 1 : scale);

            AppLog.verbose("BatteryIntentBroadcastReceiver", "ACTION_BATTERY_CHANGED = " + levelPercent);

            // Above a third, the broadcast carries MEDIUM.
            recordMode = levelPercent < 0.33333F ? RecordMode.LOW : RecordMode.MEDIUM;
        } else if (android.content.Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            recordMode = RecordMode.OFF;
        }

        Intent outIntent = new Intent("com.garrovik.RecordMode");
        outIntent.putExtra("com.garrovik.record.mode", recordMode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(outIntent);
    }
}
