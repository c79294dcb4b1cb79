/*
 * Sectioned list adapter for the athletes who gave kudos, backed by the owner loader's items. Each
 * row is an athlete_list_item that the owner fills through bindAthleteView, and this adapter adds
 * the location line. The three-argument bindSectionHeader overload fills the header title and
 * count; the header block is shown only on the rows the base class marks as starting a section.
 */
package com.garrovik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovik.data.Athlete;
import com.garrovik.run.R;

// Adapter for kudos athletes that shows sections with two separate lists ("Athletes you follow" and "Other athletes")
class KudosAthleteListAdapter extends SectionedListAdapter {		
	/**
	 * The loader supplies the items, the fragment used for inflating, and the shared athlete
	 * binding.
	 */
	final KudosAthleteListLoader owner;
	
	KudosAthleteListAdapter(KudosAthleteListLoader owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	protected void bindItemView(View view, int position) {
		// Fills the header title and count views for this position. bindSectionHeader reuses this.
		bindSectionHeader(position, (TextView)view.findViewById(R.id.athlete_list_header_text), (TextView)view.findViewById(R.id.athlete_list_header_count));
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		bindItemView(view, position);
		// Row views are recycled, so the header must be hidden explicitly when this position does
		// not start a section.
		view.findViewById(R.id.athlete_list_header).setVisibility(displaySectionHeader ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when there is no recycled view to reuse.
			convertView = owner.fragment.getActivity().getLayoutInflater().inflate(R.layout.athlete_list_item, null);
		}
		
		Athlete athlete = (Athlete)getItem(position);
		// The owner fills the shared athlete fields, and only the location is set here, so a
		// recycled row always shows the current athlete's location.
		owner.bindAthleteView(athlete, convertView);
		((TextView)convertView.findViewById(R.id.athlete_list_item_location)).setText(athlete.getCityAndState());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The athlete id is narrowed to int before being widened back to long.
		return owner.items[position].getId().intValue();
	}
}
