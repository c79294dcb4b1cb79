// Stand-in for the legacy GCM client's GCMBroadcastReceiver (gcm.jar), which no registry serves.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes GCM message and registration broadcasts on to the app's {@code <package>.GCMIntentService}. */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // No wake lock is taken here, unlike gcm.jar's receiver.
        Intent forward = new Intent(intent);
        forward.setClassName(context.getPackageName(), GCMRegistrar.serviceClassName(context));
        context.startService(forward);
    }
}
