/*
 * Renders the rows of the athlete search list from AthleteSearchListProvider's items, and fetches
 * further result pages when asked. A row reuses the recycled view when one is given, lets the
 * provider bind the athlete, then fills a city-and-state line. Headers have their title and count
 * bound before the whole header block is shown or collapsed.
 */
package com.garrovik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovik.data.Athlete;
import com.garrovik.run.R;

/**
 * Builds the views for the athlete search list.
 */
class AthleteSearchAdapter extends PagedSectionAdapter {
    final AthleteSearchListProvider provider;

    AthleteSearchAdapter(final AthleteSearchListProvider provider) {
        super(provider);
        this.provider = provider;
    }

    @Override
    public View getItemView(final int position, final View v, final ViewGroup parent) {
        final View view;
        if (v != null) {
            view = v;
        } else {
            // There is no recycled view, so a fresh row is inflated with a null parent and is not
            // attached to anything here.
            view = provider.fragment.getActivity().getLayoutInflater()
                    .inflate(R.layout.athlete_list_item, null);
        }

        // Reads the provider's items array directly, so position must lie within it.
        final Athlete item = provider.items[position];
        provider.bindAthleteView(item, view);
        final TextView locationView =
                ((TextView) view.findViewById(R.id.athlete_list_item_location));
        locationView.setText(item.getCityAndState());
        return view;
    }

    @Override
    protected void bindItemView(final View view, final int position) {
        final TextView title = (TextView) view.findViewById(R.id.athlete_list_header_text);
        final TextView count = (TextView) view.findViewById(R.id.athlete_list_header_count);
        bindSectionHeader(position, title, count);
    }

    @Override
    protected void bindSectionHeader(
            final View headerView,
            final int position,
            final boolean showHeader) {
        // Text is bound first, then the header block is shown or collapsed; with GONE a hidden
        // header takes no space.
        bindItemView(headerView, position);
        headerView.findViewById(R.id.athlete_list_header).setVisibility(
            showHeader ? View.VISIBLE : View.GONE);
    }

    @Override
    public long getItemId(final int position) {
        // The Long id is narrowed to int, then widened to the long that the list expects.
        return provider.items[position].getId().intValue();
    }

    @Override
    protected void loadPage(final int nextPageIndex) {
        // Asks for page nextPageIndex of the current query at 30 results per page, the same 30
        // that onItemsLoaded checks to decide whether to offer more.
        provider.getGateway().searchForAthletes(provider.query, 30,
                nextPageIndex, provider.resultReceiver);
    }
}
