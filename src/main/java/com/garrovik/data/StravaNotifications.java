/*
 * Holds one user's notifications, with UNKNOWN-category entries dropped, stored under the user's
 * id as its database key. It also keeps one static, process-wide set of notifications queued to be
 * marked read. Callers add to that set, take an array snapshot with
 * getPendingMarkedReadNotifications, then pass the same array to
 * clearPendingMarkedReadNotifications. Entries added after the snapshot therefore stay queued.
 */
package com.garrovik.data;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class StravaNotifications extends DbGson implements Serializable {

    private static final long serialVersionUID = 1054112332835174005L;

    public static final String TABLE_NAME = "notifications";

    /**
     * Shared by every instance and every caller. As a HashSet, it keeps a notification added twice
     * only once, judged by that notification's equals and hashCode.
     */
    protected static Set<StravaNotification> sPendingReadNotifications = Sets.newHashSet();

    private StravaNotification[] notifications;

    private int userId;

    public static void addPendingMarkedReadNotification(StravaNotification notification){
        sPendingReadNotifications.add(notification);
    }
    public static boolean hasPendingMarkedReadNotifications(){
        return sPendingReadNotifications.size()>0;
    }
    public static StravaNotification[] getPendingMarkedReadNotifications(){
        // Returns a new array, so later changes to the set do not show up in it.
        return sPendingReadNotifications.toArray(new StravaNotification[sPendingReadNotifications.size()]);
    }
    /**
     * Removes only the entries in the given array, so entries queued after the snapshot was taken
     * are kept.
     */
    public static void clearPendingMarkedReadNotifications(StravaNotification[] markedRead){
        for (StravaNotification notification:markedRead){
            sPendingReadNotifications.remove(notification);
        }
    }

    /**
     * newNotifications must be non-null. For example, three notes where one has category UNKNOWN
     * give an array of the other two, in their original order.
     */
    public static StravaNotifications fromGsonData(StravaNotification[] newNotifications, int userId) {
        List<StravaNotification> notificationList = Lists.newArrayList();
        for (StravaNotification note : newNotifications) {
            if (note.getCategory() != StravaNotification.Category.UNKNOWN) {
                notificationList.add(note);
            }
        }
        StravaNotifications data = new StravaNotifications();
        data.userId = userId;
        data.notifications = notificationList.toArray(new StravaNotification[notificationList.size()]);
        return data;
    }

    public StravaNotification[] getNotifications() {
        return notifications;
    }

    @Override
    public int getDatabaseId() {
        // The user id serves as the database id, giving one stored row per user.
        return userId;
    }

    @Override
    public String getTablename() {
        return TABLE_NAME;
    }

    public static String getTableCreateStmt() {
        return getTableCreateStmt(TABLE_NAME);
    }

    @Override
    public boolean equals(Object o) {
        // Arrays are compared element by element, not by reference.
        return (o instanceof StravaNotifications
                && Objects.equal(userId, ((StravaNotifications) o).userId)
                && Arrays.equals(notifications, ((StravaNotifications) o).notifications));
    }
}
