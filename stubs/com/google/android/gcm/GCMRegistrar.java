// Stand-in for the legacy GCM client's GCMRegistrar (gcm.jar), which no registry serves.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

/**
 * Registration without a push server: register() makes a registration id on the device and hands
 * it to the app's {@code <package>.GCMIntentService} the way a registration reply would come, and
 * the service keeps it for {@link #getRegistrationId}.
 */
public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device can take the stand-in's messages. */
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException unless the manifest declares the service that gets the replies. */
    public static void checkManifest(Context context) {
        String serviceName = serviceClassName(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    if (serviceName.equals(service.name)) {
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not read the manifest of " + context.getPackageName(), e);
        }
        throw new IllegalStateException("No service " + serviceName + " in the manifest");
    }

    /** The id kept from the last registration, or "" if there is none. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    /**
     * The sender ids are ignored and nothing leaves the device, whereas gcm.jar sends them to the
     * GCM service, and its reply comes later.
     */
    public static void register(Context context, String... senderIds) {
        Intent reply = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        reply.setClassName(context.getPackageName(), serviceClassName(context));
        reply.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
        context.startService(reply);
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(PROPERTY_REG_ID, registrationId).commit();
    }

    static String serviceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
