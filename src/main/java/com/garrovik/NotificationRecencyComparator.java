/*
 * Orders notifications by updated date, newest first. On equal dates unread ones come before read
 * ones, since false sorts before true, and after that they fall back to their own natural order.
 */
package com.garrovik;

import com.garrovik.data.StravaNotification;

import java.util.Comparator;

final class NotificationRecencyComparator implements Comparator<StravaNotification> {
	public int compare(StravaNotification n1, StravaNotification n2) {		
		int diff = (n2.getUpdatedDate()).compareTo(n1.getUpdatedDate());
		if (diff == 0) {
			diff = com.google.common.primitives.Booleans.compare(n1.isRead(), n2.isRead());
			if (diff == 0) {
				diff = n1.compareTo(n2);
			}
		}
		
		return diff;
	}
}
