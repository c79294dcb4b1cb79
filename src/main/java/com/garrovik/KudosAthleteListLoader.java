/*
 * Feeds the athletes who gave kudos on the fragment's ride into a sectioned list. Kudos come
 * either straight from the gateway call in loadData or later through onItemsLoaded, and both paths
 * end in setItems. rebuildSections splits the items into header-led sections wherever the
 * following status changes.
 */
package com.garrovik;

import com.google.common.collect.ImmutableMap;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.data.Athlete;
import com.garrovik.data.Kudos;
import com.garrovik.run.R;
import com.garrovik.ui.ListHeader;
import com.garrovik.ui.QuantityLabel;
import com.garrovik.ui.TextLabel;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

public class KudosAthleteListLoader extends AthleteListAdapter<Athlete> {
	
	private KudosAthleteListAdapter athleteAdapter = null;
	private int currentAthleteId;

	public KudosAthleteListLoader(AthleteListFragment fragment) {
		super(fragment);
		athleteAdapter = new KudosAthleteListAdapter(this);
		// Read once here, so a later change of user is not seen.
		currentAthleteId = fragment.getStravaApp().getUser().getAthleteId();
	}

	@Override
	public String getCacheKey() {
		// The key is a localized string, so it differs between locales.
		return fragment.getResources().getString(R.string.athlete_list_activity_kudos_title);
	}

	@Override
	public SectionedListAdapter getAdapter() {
		return athleteAdapter;
	}

	@Override
	protected void loadData() {
		// A non-null result is applied at once; null leaves the items unchanged here.
		Kudos kudos = getGateway().getKudos(((AthleteListFragment)fragment).getRideId(), resultReceiver);
		if (kudos != null) {
			setItems(kudos.getKudos());
		}
	}

	@Override
	protected void onItemsLoaded(Serializable serializable) {
		setItems(serializable != null ? ((Kudos)serializable).getKudos() : null);
	}

	@Override
	protected void onDataRefreshed() {
		// Unlike loadData, this does not use the returned Kudos.
		getGateway().getKudos(((AthleteListFragment)fragment).getRideId(), resultReceiver);
	}

	
	@Override
	protected void rebuildSections() {
		// An empty item array adds no header or section.
		if (items.length < 1) {
			return;
		}
		
		boolean isFollowing = items[0].isFriendOrSpecifiedId(currentAthleteId);
		ListHeader header;
		if (isFollowing) {
			header = new QuantityLabel(R.plurals.athlete_list_athletes_you_follow_plural, 0, 0);
		} else {
			header = new TextLabel(R.string.athlete_list_other_athletes_header, 0, 0);
		}
		sections.add(header);
		
		int sectionIndex = 0;
		// Example: items F,F,O,O,O (F followed) flip at i=2. The first header gets count 2,
		// sectionIndex becomes 1 and a new header starts at 2. Positions 0-1 map to section 0 and
		// 2-4 to section 1. After the loop the last header gets 5-2=3.
		for (int i = 0; i < items.length; i++) {
			if (items[i].isFriendOrSpecifiedId(currentAthleteId) != isFollowing) {
				isFollowing = !isFollowing;
				header.setCount(i - header.startPosition);
				sectionIndex++;
				
				header = new TextLabel(R.string.athlete_list_other_athletes_header, i, sectionIndex);
				sections.add(header);
			}
			positionToSection.put(i, sectionIndex);
		}
		
		header.setCount(items.length - header.startPosition);
	}
	
	@Override
	protected Comparator<Athlete> getComparator() {
		return new AthleteFollowingComparator(currentAthleteId);
	}

	@Override
	protected Map<PropertyKey, String> getAnalyticsProperties() {
		return ImmutableMap.of(PropertyKey.SOURCE, "kudos");
	}

	@Override
	protected Class<Athlete> getItemClass() {
		return Athlete.class;
	}
}
