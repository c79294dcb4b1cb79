package com.garrovik.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovik.StravaApplication;
import com.garrovik.run.R;

import java.util.List;

/**
 * The adapter that provides access to the navigation items in the ActionBar dropdown list.
 */
class NavigationSpinnerAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<NavTab> items;
	private final NavTab selectedTab;

	NavigationSpinnerAdapter(Context context, NavTab selectedTab, StravaApplication stravaApp) {
		inflater = LayoutInflater.from(context);
		this.selectedTab = selectedTab;

		// add the legal items in their default positions
        this.items = com.google.common.collect.Lists.newArrayList();
		for (NavTab tab : DEFAULT_TABS) {
			items.add(tab);
		}

		// add on our premium item
		if (!stravaApp.getUser().isPremium() ) {
			// PREMIUM is appended last and only for users who are not premium.
			items.add(NavTab.PREMIUM);
		}

		// remove training videos if not relevant
		if (!stravaApp.showTrainingVideos() || !stravaApp.getUser().isLoggedIn()) {
			// Removed before positions are assigned, so later tabs shift up. E.g. logged out, a
			// non-premium user gets RECORD through CHALLENGES at 0–4 and PREMIUM at 5.
			items.remove(NavTab.TRAINING_VIDEOS);
		}

		// update the position of each tab in the adapter so access through the adapter and access
		// through the NavTab positions will be the same
		for (int i = 0; i < items.size(); i++) {
			// The positions are written into the shared enum, so the most recently built adapter
			// defines them for every caller.
			items.get(i).position = i;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id stays the same whatever tabs are present, unlike the position.
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;

		if (convertView != null && convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = (TextView) inflater.inflate(R.layout.action_bar_spinner_selected, parent, false);
		}
		textView.setText(items.get(position).titleRes);

		return textView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemView = null;

		if (convertView instanceof LinearLayout) {
			itemView = (LinearLayout) convertView;
		} else {
			itemView = (LinearLayout) inflater.inflate(R.layout.action_bar_spinner_item, parent, false);
		}
		((TextView) itemView.findViewById(R.id.action_bar_spinner_item_text)).setText(items.get(position).menuRes);
		((ImageView) itemView.findViewById(R.id.action_bar_spinner_item_image)).setImageResource(items.get(position).iconRes);

		// Only the current tab's row gets a white background.
		if (selectedTab == items.get(position)) {
			itemView.setBackgroundResource(R.color.white);
		}

		return itemView;
	}

	/**
	 * This order is the dropdown order.
	 */
	private static final NavTab[] DEFAULT_TABS = new NavTab[]{
			NavTab.RECORD,
			NavTab.ACTIVITY,
			NavTab.PROFILE,
			NavTab.EXPLORE,
			NavTab.CHALLENGES,
			NavTab.TRAINING_VIDEOS
	};

}
