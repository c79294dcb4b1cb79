/*
 * Builds rows for the Facebook contact list from the provider's items. An athlete gets an athlete
 * row with a location and a fixed subtitle; any other contact gets a friend row with an invite
 * button. Only athlete rows are enabled, and row ids come from the provider's contactKey. Further
 * pages are requested from the gateway with the provider's current query.
 */
package com.garrovik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovik.data.Athlete;
import com.garrovik.data.BasicContact;
import com.garrovik.data.FacebookFriend;
import com.garrovik.run.R;

class FacebookContactAdapter extends PagedSectionAdapter {
	final com.garrovik.FacebookAthleteListDataProvider provider;
	
	FacebookContactAdapter(com.garrovik.FacebookAthleteListDataProvider provider) {
		super(provider);
		this.provider = provider;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; a fresh layout is inflated for each call, according to the
		// item's kind.
		BasicContact item = (BasicContact) getItem(position);
		View view = convertView;
		if (item instanceof Athlete) {
			view = provider.fragment.getActivity().getLayoutInflater().inflate(R.layout.athlete_list_item, null);
			provider.bindAthleteView((Athlete)item, view);
			
			TextView locationTextView = (TextView) view.findViewById(R.id.athlete_list_item_location);
			locationTextView.setText(((Athlete)item).getCityAndState());

			TextView subtextTextView = (TextView) view.findViewById(R.id.athlete_list_item_subtext);
			subtextTextView.setText(R.string.strava_athlete_facebook_contact_on_strava);
		} else {
			view = provider.fragment.getActivity().getLayoutInflater().inflate(R.layout.facebook_friend_item, null);
			// Any item that is not an Athlete is cast to FacebookFriend, so items must be one of
			// those two types.
			provider.bindFriendView((FacebookFriend)item, view);
		}
		return view;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Friend rows report disabled, so only athlete rows take taps.
		BasicContact item = (BasicContact) provider.items[position];
		return item instanceof Athlete;
	}
	
	@Override
	public long getItemId(int position) {
		return provider.contactKey(provider.items[position]);
	}
	
	@Override
	protected void bindItemView(View item, int sectionPosition) {
		TextView sectionText = (TextView) item.findViewById(R.id.athlete_list_header_text);
		TextView countText = (TextView) item.findViewById(R.id.athlete_list_header_count);
		bindSectionHeader(sectionPosition, sectionText, countText);
	}
	
	/**
	 * Sticky and in-list headers share the same binding; the inner header container is visible
	 * only in the sticky case.
	 */
	@Override
	protected void bindSectionHeader(View item, int sectionPosition, boolean isSticky) {
		bindItemView(item, sectionPosition);
		item.findViewById(R.id.athlete_list_header).setVisibility(isSticky ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void loadPage(int pageToLoad) {
		// Reads searchQuery when called and uses the same page size as search. The reply reaches
		// resultReceiver and goes through the same stale-query check as a first search.
		provider.getGateway().searchFacebookContacts(provider.searchQuery, 30, pageToLoad, provider.resultReceiver);
	}
}
