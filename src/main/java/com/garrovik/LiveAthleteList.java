/*
 * Supplies the live-athletes list: on load and on refresh it asks the gateway for live friends,
 * delivered to resultReceiver, and stores the returned LiveAthlete array as items. All items go
 * under one header section, sorted by full name, and rows are drawn by the LiveAthleteAdapter
 * built in the constructor. The items, sections and positionToSection state is inherited and
 * filled in by rebuildSections.
 */
package com.garrovik;

import com.garrovik.data.Athlete;
import com.garrovik.data.LiveAthlete;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.ListHeader;
import com.garrovik.ui.TextLabel;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Displays list of live athletes
 *
 */

public class LiveAthleteList extends AthleteListAdapter<Athlete> {
	// Sort by fullname
    private static final Comparator<Athlete> NAME_COMPARATOR = new AthleteNameComparator();
    private LiveAthleteAdapter adapter = null;
    /**
     * Read once at construction, so a later change to the unit preference does not affect this
     * instance.
     */
    final boolean useImperial = StravaPreference.isStandardUnits();
    
	public LiveAthleteList(AthleteListFragment f) {
		super(f);
		adapter = new LiveAthleteAdapter(this);
	}

	@Override
	public String getCacheKey() {
		// The cache key is the localized list title, so it follows the device language.
		return fragment.getString(R.string.athlete_list_live_athletes_title);
	}

	@Override
	public SectionedListAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void loadData() {
		getGateway().getLiveFriends(resultReceiver);
	}
	
	@Override
	protected void onItemsLoaded(Serializable result) {
		// We know this is what will be of the type in loadData
		LiveAthlete[] athletes = (result != null) ? (LiveAthlete[])result : null;
		setItems(athletes);
	}
	
	@Override
	protected void onDataRefreshed() {
		getGateway().getLiveFriends(resultReceiver);		
	}

	@Override
	protected void rebuildSections() {
		// With no items no section is added, so the list shows no header.
		if(items.length >= 1) {
			// Add "LIVE ATHLETES" header and rows
			ListHeader sectionHeader = new TextLabel(R.string.athlete_list_live_athletes_header, 0, 0);
			sections.add(sectionHeader);
			for(int i=0; i<items.length; i++) {
				// Every position maps to section 0, the single header just added.
				positionToSection.put(i, 0);
			}

			// Set the header count
			sectionHeader.setCount(items.length - sectionHeader.startPosition);
		}
	}

	@Override
	protected Comparator<Athlete> getComparator() {
		return NAME_COMPARATOR;
	}

	@Override
	protected Class<Athlete> getItemClass() {
		return Athlete.class;
	}
}
