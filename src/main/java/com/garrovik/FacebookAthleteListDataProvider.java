/*
 * Backs the Facebook-contacts athlete list. It searches contacts through the gateway in pages of
 * thirty, appends each page to one contact list, and splits that list into sections by contact
 * type. A result can come back at once from searchFacebookContacts or later through
 * FacebookSearchCallback, and both paths end in onItemsLoaded. searchQuery holds the query last
 * requested and resultsQuery the query whose results are shown; the callback drops replies whose
 * query no longer matches searchQuery. Each contact's type is stored under a hash of its name and
 * medium profile image, which rebuildSections and the adapter's item ids both read.
 */
package com.garrovik;

import android.view.View;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.data.Athlete;
import com.garrovik.data.BasicContact;
import com.garrovik.data.FacebookFriend;
import com.garrovik.data.FacebookSearch;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.FacebookFriendInviteButton;
import com.garrovik.ui.ListHeader;
import com.garrovik.ui.TextLabel;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FacebookAthleteListDataProvider extends AthleteListAdapter<BasicContact> {
	private final FacebookContactAdapter contactAdapter;
	private final List<BasicContact> contacts;
	/**
	 * Section type for each contact, keyed by contactKey; filled as pages load and read back by
	 * rebuildSections.
	 */
	private final Map<Integer, com.garrovik.FacebookContactType> contactTypes;

	/**
	 * The last result accepted by onItemsLoaded; a result equal to it is logged and skipped.
	 */
	private FacebookSearch facebookSearch;
	String searchQuery;
	/**
	 * Query whose results are on screen. It is null until a result arrives, so on the first
	 * loadData it does not match searchQuery and a search runs.
	 */
	String resultsQuery;
	
	public FacebookAthleteListDataProvider(AthleteListFragment fragment) {
		super(fragment);

		contactAdapter = new FacebookContactAdapter(this);
		contactAdapter.setPageIndex(0);
		
		contacts = com.google.common.collect.Lists.newArrayList();
		contactTypes = com.google.common.collect.Maps.newHashMap();
		facebookSearch = null;
		
		searchQuery = "";
		resultsQuery = null;
	}
	
	@Override
	protected ResultListener createLoadCallback() {
		return new FacebookSearchCallback(this);
	}
	
	@Override
	public String getCacheKey() {
		return fragment.getResources().getString(R.string.athlete_list_activity_facebook_search_title);
	}
	
	@Override
	public SectionedListAdapter getAdapter() {
		return contactAdapter;
	}
	
	@Override
	protected void loadData() {
		// When Objects.equal holds for resultsQuery and searchQuery, the list stays as it is. Otherwise a
		// search runs as a refresh, which skips the same-query check.
		if (Objects.equal(resultsQuery, searchQuery)) {
			AppLog.verbose("FacebookAthleteListDataProvider", "Already displaying search data for '" + searchQuery + "'");
		} else {
			search(searchQuery, true);
		}
	}
	
	@Override
	protected void onItemsLoaded(Serializable loadedData) {
		// Pages are appended, not replaced: contacts is cleared only in search, so each later page
		// requested by the adapter adds its contacts to the end. Within a page, athletes are added
		// before plain friends, and rebuildSections turns that order into headers.
		FacebookSearch result = (FacebookSearch)loadedData;
		if (result != null && !result.equals(facebookSearch)) {
			if (result.getFacebookFriendAthletes() != null) {
				 for (Athlete a : result.getFacebookFriendAthletes()) {
					 registerContactType(a, com.garrovik.FacebookContactType.FACEBOOK_FRIEND_STRAVA_ATHLETE);
					 contacts.add(a);
				 }
			}
			if (result.getFacebookFriends() != null) {
				for (FacebookFriend facebookFriend : result.getFacebookFriends()) {
					registerContactType(facebookFriend, com.garrovik.FacebookContactType.FACEBOOK_FRIEND);
					contacts.add(facebookFriend);
				}
			}
			facebookSearch = result;
			contactAdapter.onPageLoaded();
			setItems(contacts.toArray(new BasicContact[contacts.size()]));
			// A count of exactly 30, the page size passed in search, means another page may exist,
			// so the load-more row is shown; a short page, for example 12, hides it.
			if (result.getSearchResultsCount() == 30) {
				contactAdapter.showLoadMore();
			} else {
				contactAdapter.hideLoadMore();
			}
		} else {
			AppLog.info("FacebookAthleteListDataProvider", "Facebook results either null or same as the existing search results.");
		}
	}
	
	@Override
	public void setFilter(String query) {
		search(query, false);
	}
	
	/**
	 * Unless this is a refresh, a repeat of the current query is ignored. Otherwise the list and
	 * adapter are cleared and the gateway is asked for 30 results starting at page 1. A non-null
	 * return is handled at once and marks that query as displayed; on a null return the reply
	 * comes later through resultReceiver.
	 */
	private void search(String query, boolean isRefresh) {
		if (!isRefresh && Objects.equal(searchQuery, query)) {
			AppLog.verbose("FacebookAthleteListDataProvider", "Trying to search with existing query '" + searchQuery + "', ignored");
		} else {
			searchQuery = query;
			contacts.clear();
			contactAdapter.reset();
			FacebookSearch result = getGateway().searchFacebookContacts(searchQuery, 30, 1, resultReceiver);
			if (result != null) {
				resultsQuery = query;
				onItemsLoaded(result);
			}
		}
	}
	
	@Override
	public boolean isSortable() {
		return true;
	}
	
	@Override
	protected void onAthleteBound(Athlete athlete) {
		// Finds the contact whose athlete id matches, replaces it with the updated athlete and
		// publishes the array again. FacebookFriend entries never match because of the instanceof
		// check.
		int index = -1;
		for (int i=0; i<contacts.size(); i++) {
			BasicContact item = contacts.get(i);
			if (item instanceof Athlete && ((Athlete)item).getId().equals(athlete.getId())) {
				index = i;
				break;
			}
		}
		
		if (index < 0) {
			AppLog.error("FacebookAthleteListDataProvider", "Notified of Athlete change but athlete not found");
		} else {
			contacts.set(index, athlete);
			setItems(contacts.toArray(new BasicContact[contacts.size()]));
			contactAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDataRefreshed() {
	}
	
	@Override
	protected Class<BasicContact> getItemClass() {
		return BasicContact.class;
	}
	
	@Override
	protected Comparator<BasicContact> getComparator() {
		return null;
	}
	
	void bindFriendView(FacebookFriend friend, View view) {
		RemoteImageView avatarImage = (RemoteImageView) view.findViewById(R.id.facebook_friend_item_profile);
		ActivityUtils.loadAvatar(view.getContext(), avatarImage, friend);
		TextView nameText = (TextView) view.findViewById(R.id.facebook_friend_item_name);
		nameText.setText(friend.getFullname());
		view.setTag(friend);
		FacebookFriendInviteButton inviteButton = (FacebookFriendInviteButton) view.findViewById(R.id.facebook_friend_item_invite_button);
		inviteButton.bindFriend(friend, fragment.getPanel(), null);
	}
	
	private void registerContactType(BasicContact contact, com.garrovik.FacebookContactType contactType) {
		contactTypes.put(this.contactKey(contact), contactType);
	}
	
	private com.garrovik.FacebookContactType getContactType(BasicContact contact) {
		return contactTypes.get(this.contactKey(contact));
	}
	
	/**
	 * Hash of the full name joined to the medium profile image string. Two contacts with the same
	 * name and image get the same key, so they share one type entry and one list item id.
	 */
	int contactKey(BasicContact contact) {
		return (contact.getFullname()+contact.getProfileMedium()).hashCode();
	}
	
	private ListHeader createHeader(com.garrovik.FacebookContactType contactType, int start, int indexer) {
		// A null type, which is what getContactType returns for a contact with no stored entry,
		// falls through to the third label.
		if (contactType == com.garrovik.FacebookContactType.FACEBOOK_FRIEND_STRAVA_ATHLETE) {
			return new TextLabel(R.string.facebook_friend_athletes_header, start, indexer);
		} else if (contactType == com.garrovik.FacebookContactType.FACEBOOK_FRIEND) {
			return new TextLabel(R.string.facebook_friend_search_header, start, indexer);
		} else {
			return new TextLabel(R.string.athletes_search_on_strava_header, start, indexer);
		}
	}
	
	/**
	 * Walks the items in order and opens a new header each time the type differs from the item
	 * before it, so each run of one type becomes one section. Example: types A, A, F, F, F give a
	 * header at 0 with count 2 and a header at 2 with count 3, and positionToSection maps
	 * positions 0 to 4 as 0, 0, 1, 1, 1. An empty item array adds no sections.
	 */
	@Override
	protected void rebuildSections() {
		if (items.length < 1) {
			return;
		}
		com.garrovik.FacebookContactType currentType = getContactType(items[0]);
		ListHeader header = createHeader(currentType, 0, 0);
		sections.add(header);
		int indexer = 0;
		for (int i=0; i<items.length; i++) {
			com.garrovik.FacebookContactType type = getContactType(items[i]);
			if (type != currentType) {
				// Closes the previous section; its count is the distance from its start to the
				// current position.
				header.setCount(i-header.startPosition);
				currentType = type;
				indexer++;
				header = createHeader(type, i, indexer);
				sections.add(header);
			}
			positionToSection.put(i, indexer);
		}
		// The last section runs to the end of the items, so its count is set here after the loop.
		header.setCount(items.length-header.startPosition);
	}
	
	@Override
	protected int getAllowedSocialActions() {
		return fragment.getStravaApp().isLoggedIn() ? 14 : 0;
	}
	
	@Override
	protected Map<PropertyKey, String> getAnalyticsProperties() {
		return com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "facebook");
	}
}
