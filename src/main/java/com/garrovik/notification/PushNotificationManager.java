package com.garrovik.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.android.gcm.GCMRegistrar;
import com.garrovik.StravaApplication;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.AppLog;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Helper for GCM registration, Pebble notifications and clearing Android Notifications
 */
public class PushNotificationManager {

    /**
     * Synchronized map keyed by notification id. Entries are dropped whenever that notification,
     * or its group, is cleared.
     */
    private static final Map<Integer, Set<Date>> notificationDates = Collections.synchronizedMap(
            new HashMap<Integer, Set<Date>>());

    /**
     * Maps a group id to the notification ids in that group. Read when a group is cleared.
     */
    private static final Multimap<Integer, Integer> groupedNotificationIds = HashMultimap.create();
    /**
     * Maps a notification id back to its group id. The entry is removed on the first clear of that
     * id.
     */
    private static final Map<Integer, Integer> groupIdByNotificationId = Maps.newHashMap();


    public static void registerGcm(StravaApplication context) {

        //ensure that the app can receive notifications
        try {
            // checkDevice throws when the device lacks GCM support, and checkManifest throws when
            // the manifest is incomplete. In either case registration is abandoned.
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);

        } catch (IllegalStateException e) {
            AppLog.error("PushNotificationManager", "Could not ensure device GCM registration!", e);
            return;
        } catch (UnsupportedOperationException e) {
            AppLog.error("PushNotificationManager", "Could not ensure device GCM registration!", e);
            return;
        }

        String regId = GCMRegistrar.getRegistrationId(context);
        // An empty id means the device is not registered yet. register() delivers the new id
        // later, outside this method, so the server is told here only when an id already exists.
        if (regId.equals("")) {
            //no registration id yet, so request one
            AppLog.info("PushNotificationManager", "Requesting GCM registration ID.");
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
        } else {
            setDeviceRegistrationId(context, regId);
        }


    }

    /**
     * Keeps a shown notification's date and group, which clearing the notification later reads.
     */
    public static synchronized void addNotification(int notificationId, int groupId, Date date) {
        Set<Date> dates = notificationDates.get(notificationId);
        if (dates == null) {
            dates = Sets.newHashSet();
            notificationDates.put(notificationId, dates);
        }
        dates.add(date);
        groupedNotificationIds.put(groupId, notificationId);
        groupIdByNotificationId.put(notificationId, groupId);
    }

    /**
     * Sends the gcm registration id to the server
     * @param context the application
     * @param deviceRegistrationId the GCM registration id
     */
    public static void setDeviceRegistrationId(StravaApplication context, String deviceRegistrationId) {
        AppLog.info("PushNotificationManager", "Setting user's GCM registration ID: " + deviceRegistrationId);
        context.getGateway().registerDeviceNotifications(deviceRegistrationId);
    }

    /**
     * Sends a Pebble notification
     * Only sent when Pebble notifications are enabled and Pebble is installed
     * @param context the application
     * @param title -- Title for the notification
     * @param message -- Body message
     */
    public static void sendPebbleAlert(StravaApplication context, String title, String message) {
        if (isPebbleEnabled(context, StravaPreference.getPreferences())) {
            Intent i = new Intent("com.getpebble.action.SEND_NOTIFICATION");

            // JSONObject.quote escapes and wraps each value, so quotes or newlines in the title or
            // message still produce a valid JSON array.
            final String data = String.format("[{\"title\":%s,\"body\":%s}]", JSONObject.quote(title),
                    JSONObject.quote(message));
            i.putExtra("messageType", "PEBBLE_ALERT");
            i.putExtra("sender", "Strava");
            i.putExtra("notificationData", data);
            AppLog.verbose("PushNotificationManager", "Sending notification to Pebble " + data);
            context.sendBroadcast(i);
        }
    }


    /**
     * Returns true if pebble notifications are set to be sent
     * @param context the application
     * @param prefs the preferences holding the Pebble setting
     */
    public static boolean isPebbleEnabled(StravaApplication context, SharedPreferences prefs) {
        // Both must hold. The preference defaults to false when it was never set.
        return prefs.getBoolean(StravaPreference.PEBBLE_ENABLED.getKey(), false)
                && context.isPebbleInstalled();
    }

    /**
     * Grabs the notificationId from the intent, if present, and clears its notification group
     *
     * @param context the application
     * @param intent the intent that may carry a notification id
     */
    public static void clearFromIntent(StravaApplication context, Intent intent) {
        if (intent.hasExtra("pushNotificationId")) {
            // -1 is returned only if the extra is present but not an int.
            final int id = intent.getIntExtra("pushNotificationId", -1);
            clearNotificationGroup(context, id, true);
        }
    }

    /**
     * Cancels this id's system notification, then the rest of its group. Never marks anything
     * read.
     */
    public static void clearNotification(StravaApplication context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(notificationId);
        clearNotificationGroup(context, notificationId, false);
    }

    /**
     * Clears the notifications given the notificationId.
     * If the notifications has a group associated with it, all the notifications in the group are cleared.
     * @param context the application
     * @param notificationId the notification to clear
     * @param markAsRead whether to mark the cleared notifications as read
     */
    private static void clearNotificationGroup(StravaApplication context, int notificationId, boolean markAsRead) {
        final Set<Integer> idsToMarkRead = Sets.newHashSet();

        // Manage local date cache
        notificationDates.remove(notificationId);
        // The id itself is always in the set, whether or not it belongs to a group.
        idsToMarkRead.add(notificationId);

        // Removing the mapping means a second clear of the same id finds no group.
        final Integer groupId = groupIdByNotificationId.remove(notificationId);
        if (groupId != null) {
            final Collection<Integer> notificationGroup = groupedNotificationIds.get(groupId);
            if (notificationGroup != null) {
                final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                for (final Integer groupedNotificationId : notificationGroup) {
                    notificationDates.remove(groupedNotificationId);
                    manager.cancel(groupedNotificationId);
                    idsToMarkRead.add(groupedNotificationId);
                }
            }
            // Marking read happens only when a group was found. An ungrouped id is not marked read
            // even when markAsRead is true.
            if (markAsRead) {
                // Only mark notifications as read when clearing from an intent
                context.getGateway().markNotificationsRead(
                        idsToMarkRead.toArray(new Integer[idsToMarkRead.size()]), null);
            }
        }
    }
}
