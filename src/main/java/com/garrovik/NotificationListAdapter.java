/*
 * Binds notification rows for the sectioned list, taking items and the host fragment from its data
 * provider. Each row gets a localized headline chosen by category; for kudos and comments the
 * headline also depends on how many athletes sent them. A secondary line holds the activity or
 * segment name. The row also shows the sender's avatar and premium badge, and read notifications
 * are dimmed with an overlay. The row's tag is set to the notification, which the provider's click
 * handler reads back.
 */
package com.garrovik;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.ActivityType;
import com.garrovik.data.Gender;
import com.garrovik.data.StravaNotification;
import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;

class NotificationListAdapter extends SectionedListAdapter {

	final NotificationListDataProvider provider;
	
	NotificationListAdapter(NotificationListDataProvider provider) {
		super(provider);
		
		this.provider = provider;
	}
	
	@Override
	protected void bindItemView(View v, int position) {
		// Passes this row's header text and count views to the inherited three-argument overload
		// for the position.
		bindSectionHeader(
			position,
			(TextView)v.findViewById(R.id.athlete_list_header_text), 
			(TextView)v.findViewById(R.id.athlete_list_header_count));
	}
	
	@Override
	protected void bindSectionHeader(View v, int position, boolean isSticky) {
		bindItemView(v, position);
		// Header text comes through bindItemView; the header block is then shown only for the
		// sticky copy and hidden otherwise.
		v.findViewById(R.id.athlete_list_header).setVisibility(isSticky ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public long getItemId(int position) {
		// The notification's own id serves as the row id; position must lie within items.
		return provider.items[position].getId();
	}

	@Override
	public View getItemView(int position, View view, ViewGroup parent) {
		// A new row is inflated only when no recycled view is given; the name, secondary text,
		// image and overlay are set on every pass so recycled content is replaced.
		if (view == null) {
			view = provider.fragment.getActivity().getLayoutInflater().inflate(R.layout.notification_list_item, null);
		}
		
		StravaNotification notification = (StravaNotification)getItem(position);
		Resources resources = provider.fragment.getResources();
		
		// Starting empty means that categories without a secondary line, and unknown categories,
		// clear the recycled row's text.
		String name = "";
		String secondary = "";
				
		switch (notification.getCategory()) {
		case KUDOS:
			// Sender count picks the wording. For 5 senders the other-format gets the first
			// sender's first name and 4 for the rest. Exactly 2 uses the two-format, and 1 or
			// fewer uses the one-format.
			if (notification.getSenderCount() > 2) {
				name = resources.getString(R.string.notification_kudos_other_format, notification.getSenderAthlete().getFirstname(), (notification.getSenderCount() - 1));
			} else if (notification.getSenderCount() == 2) {
				name = resources.getString(R.string.notification_kudos_two_format, notification.getSenderAthlete().getFirstname());
			} else {
				name = resources.getString(R.string.notification_kudos_one_format, notification.getSenderAthlete().getFirstname());
			}
			secondary = notification.getActivity().getName();
			break;
		case COMMENT:
			if (notification.getSenderCount() > 2) {
				name = resources.getString(R.string.notification_comments_other_format, notification.getSenderAthlete().getFirstname(), (notification.getSenderCount() - 1));
			} else if (notification.getSenderCount() == 2) {
				name = resources.getString(R.string.notification_comments_two_format, notification.getSenderAthlete().getFirstname());
			} else {
				name = resources.getString(R.string.notification_comments_one_format, notification.getSenderAthlete().getFirstname());
			}
			secondary = notification.getActivity().getName();
			break;
		case KOM_LOST:
			// Ride segments get gendered titles: a female sender gets the QOM wording and any
			// other sender the KOM wording. Every other activity type gets the CR wording.
			if (ActivityType.getTypeFromKey(notification.getSegment().getActivityType()).isRideType()) {
				if (Gender.selectByCode(notification.getSenderAthlete().getSex()) == Gender.FEMALE) {
					name = resources.getString(R.string.notification_qom_lost_format, notification.getSenderAthlete().getFullname());
				} else {
					name = resources.getString(R.string.notification_kom_lost_format, notification.getSenderAthlete().getFullname());
				}
			} else {
				name = resources.getString(R.string.notification_cr_lost_format, notification.getSenderAthlete().getFullname());
			}
			secondary = notification.getSegment().getName();
			break;
		case KOM_TIED:
			// Same title choice as the lost case, using the tied strings.
			if (ActivityType.getTypeFromKey(notification.getSegment().getActivityType()).isRideType()) {
				if (Gender.selectByCode(notification.getSenderAthlete().getSex()) == Gender.FEMALE) {
					name = resources.getString(R.string.notification_qom_tied_format, notification.getSenderAthlete().getFullname());
				} else {
					name = resources.getString(R.string.notification_kom_tied_format, notification.getSenderAthlete().getFullname());
				}
			} else {
				name = resources.getString(R.string.notification_cr_tied_format, notification.getSenderAthlete().getFullname());
			}
			secondary = notification.getSegment().getName();
			break;
		case FRIEND_JOINED:
			name = resources.getString(R.string.notification_friend_joined_format, notification.getSenderAthlete().getFullname());
			break;
		case FRIEND_REQUEST_ACCEPTED:
			name = resources.getString(R.string.notification_new_friend_format, notification.getSenderAthlete().getFirstname());
			break;
		case FOLLOWER_REQUEST:
			name = resources.getString(R.string.notification_new_follower_request_format, notification.getSenderAthlete().getFullname());
			break;
		case FOLLOWER:
			name = resources.getString(R.string.notification_new_follower_format, notification.getSenderAthlete().getFullname());
			break;
		default:
			// Unknown categories are only logged, and the row shows empty text.
			AppLog.info(TAG, "WARNING: Unhandled notification category: " + notification.getCategory());
		}
				
		((TextView)view.findViewById(R.id.notification_list_item_name)).setText(name);
		((TextView)view.findViewById(R.id.notification_list_item_secondary)).setText(secondary);
		
		RemoteImageView imageView = (RemoteImageView)view.findViewById(R.id.notification_list_item_profile);
		// Without a sender the image is cleared, so a recycled row does not keep the previous
		// avatar.
		if (notification.getSenderAthlete() != null) {
			ActivityUtils.loadAvatar(view.getContext(), imageView, notification.getSenderAthlete());
			
			view.findViewById(R.id.athlete_list_item_premium).setVisibility(notification.getSenderAthlete().isPremium() ? View.VISIBLE : View.GONE);
		} else {
			imageView.setImageBitmap(null);
		}
		
		View transparentOverlay = view.findViewById(R.id.notification_transparent_overlay);
		// The overlay is shown over read notifications and hidden for unread ones.
		if (notification.isRead()) {
			transparentOverlay.setVisibility(View.VISIBLE);
		} else {
			transparentOverlay.setVisibility(View.GONE);
		}
		
		// The provider's click handler reads the notification from this tag and ignores rows that
		// have none.
		view.setTag(notification);
		
		return view;
	}
}
