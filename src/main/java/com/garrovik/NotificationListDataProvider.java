/*
 * Feeds the notification list. It loads notifications through the gateway, supplies the recency
 * comparator, and groups items into one section per calendar day, headed Today, Yesterday or a
 * weekday plus date. Tapping a row clears its push notification, marks it read through the gateway
 * and opens the comments, segment or athlete screen for its category. Leaving without a tap queues
 * every unread item to be marked read; register resets the tap flag, so this choice covers a
 * single visit.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garrovik.data.Activity;
import com.garrovik.data.StravaNotification;
import com.garrovik.data.StravaNotifications;
import com.garrovik.notification.PushNotificationManager;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.ListHeader;
import com.garrovik.ui.TextLabel;
import com.garrovik.util.AppLog;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class NotificationListDataProvider extends StravaListAdapter<StravaNotification> {

	private static final Comparator<StravaNotification> comparator = new NotificationRecencyComparator();
	/**
	 * The adapter reads items and the fragment back from this provider, so it is built with this
	 * instance.
	 */
	private final NotificationListAdapter adapter = new NotificationListAdapter(this);
	/**
	 * Set by a row tap and cleared on register; it decides whether unregister queues unread items.
	 */
	private boolean itemClicked = false;
	
	public NotificationListDataProvider(StravaListFragment fragment) {
		super(fragment);
	}
		
	@Override
	protected void rebuildSections() {
		// An empty list gets no sections, and the code below relies on items[0] existing.
		if (items.length < 1) {
			return;
		}
		
		StravaNotification activity = items[0];
		// The first header starts at position 0 in section 0; its count is filled in once the day
		// changes.
		ListHeader dateHeader = createDateHeader(activity.getUpdatedDate(), 0, 0);
		sections.add(dateHeader);
		
		Calendar dateTime = Calendar.getInstance();
		dateTime.setTime(activity.getUpdatedDate());
		
		// Each change of calendar day from the previous item opens a new section. For dates Mon,
		// Mon, Sun, the loop at i=2 sets the Monday count to 2 and opens section 1 at position 2;
		// the line after the loop gives it a count of 1.
		int sectionIndex = 0;
		for (int i = 0; i < items.length; i++) {
			// Compared with the day of the currently open section, not with today.
			if (!isSameDay(dateTime, items[i].getUpdatedDate())) {
				dateHeader.setCount(i - dateHeader.startPosition);
				
				dateHeader = createDateHeader(items[i].getUpdatedDate(), i, ++sectionIndex);
				sections.add(dateHeader);
				dateTime.setTime(items[i].getUpdatedDate());
			}
			
			// Every position maps to the section that is open when it is reached.
			positionToSection.put(i, sectionIndex);
		}
	
		// Closes the last section, which the loop itself never ends.
		dateHeader.setCount(items.length - dateHeader.startPosition);
	}
		
	@Override
	protected Comparator<StravaNotification> getComparator() {
		return comparator;
	}

	@Override
	protected Class<StravaNotification> getItemClass() {
		return StravaNotification.class;
	}
	
	@Override
	public SectionedListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public String getCacheKey() {
		return null;
	}

	@Override
	protected void loadData() {
		// The gateway may answer at once or with null; the null case is passed on as null items,
		// and a result delivered through resultReceiver comes back via onItemsLoaded.
		StravaNotifications notifications = getGateway().getNotifications(resultReceiver);
		setItems(notifications != null ? notifications.getNotifications() : null);
	}

	@Override
	protected void onItemsLoaded(Serializable data) {
		setItems(data != null ? ((StravaNotifications)data).getNotifications() : null);
	}

	@Override
	protected void onDataRefreshed() {
		// Refresh only issues the request; the result is left to resultReceiver.
		getGateway().getNotifications(resultReceiver);
	}
	
	@Override
	public void register() {
		super.register();
		
		// Reset on each visit so that a tap from an earlier visit does not stop the marking on the
		// next exit.
		itemClicked = false;
	}
	
	@Override
	public void unregister() {
		if (!itemClicked) {
			// unless a notification was tapped, queue every unread
			// notification to be marked as read
			for (StravaNotification n : items) {
				if (!n.isRead()) {
					StravaNotifications.addPendingMarkedReadNotification(n);
				}
			}
		}
		super.unregister();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		// Rows with no notification in their tag are ignored.
		if (v.getTag() == null) {
			return;
		}
		
		StravaNotification notification = (StravaNotification)v.getTag();
		
		// Only the tapped notification is cleared and marked read, and no receiver is passed for
		// the mark-read result.
		PushNotificationManager.clearNotification(fragment.getStravaApp(), notification.getId());
		getGateway().markNotificationsRead(new StravaNotification[] { notification }, null);
	
		Intent intent;
		// Records the tap, so unregister will not queue the remaining unread items.
		itemClicked = true;
		
		switch (notification.getCategory()) {
		case KUDOS:
		case COMMENT:
			final Activity activity = notification.getActivity();
			intent = new Intent(fragment.getActivity(), CommentsActivity.class);
			intent.putExtra("rideId", activity.getActivityId());
			intent.putExtra("athleteId", activity.getAthleteId());
			intent.putExtra("com.garrovik.activity.kudoCount", activity.getKudosCount());
			fragment.startActivity(intent);
			break;
		case KOM_LOST:
		case KOM_TIED:
			intent = new Intent(fragment.getActivity(), SegmentActivity.class);
			intent.putExtra("segmentId", notification.getSegment().getId());
			// The sender is passed as the athlete who took the crown; the tied category uses the
			// same extras.
			intent.putExtra("kom_stolen_by_athlete_id", notification.getSenderAthlete().getId());
			intent.putExtra("segmentType", notification.getSegment().getActivityType());
			fragment.startActivity(intent);
			break;
		case FOLLOWER_REQUEST:
		case FOLLOWER:
		case FRIEND_JOINED:
		case FRIEND_REQUEST_ACCEPTED:
			// Social categories open the home screen for the sender athlete.
			intent = new Intent(fragment.getActivity(), fragment.getStravaApp().getHomeActivityClass());
			intent.putExtra("athleteId", notification.getSenderAthlete().getId());
			fragment.startActivity(intent);
			break;
		default:
			// Unknown categories open nothing, though the notification has already been marked
			// read and the tap flag set.
			AppLog.info("StravaNotificationsListDataProvider", "Unhandled Category type: " + notification.getCategory());
		}
	}

	/**
	 * Builds a header for the day of date: the Today label, the Yesterday label, or a weekday name
	 * plus the date in the user's format. DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Sunday uses
	 * element 0 of the day_of_week array.
	 */
	private ListHeader createDateHeader(Date date, int position, int section) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		
		if (isSameDay(today, date)) { // today
			return new TextLabel(R.string.notifications_list_today_header, position, section);
		} else {
			// Stepping back one day rolls over month and year, so 1 March gives the last day of
			// February.
			today.add(Calendar.DAY_OF_MONTH, -1);
			if (isSameDay(today, date)) { // yesterday
				return new TextLabel(R.string.notifications_list_yesterday_header, position, section);
			}
			
			// otherwise use the day of week followed by the date
			Calendar dateTime = Calendar.getInstance();
			dateTime.setTime(date);

			String dateString = fragment.getResources().getStringArray(R.array.day_of_week)[dateTime.get(Calendar.DAY_OF_WEEK) - 1];
			dateString += " " + StravaPreference.getDateFormat().format(date);
			return new TextLabel(R.string.notifications_list_date, dateString, position, section);
		}
	}

	/**
	 * Compares only year, month and day of month in the default time zone; the time of day is
	 * ignored.
	 */
	private boolean isSameDay(Calendar today, Date date) {
		Calendar dateTime = Calendar.getInstance();
		dateTime.setTime(date);

		return dateTime.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
			dateTime.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
			dateTime.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
	}
}
